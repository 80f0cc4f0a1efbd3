/*
 * Writes the text buffer stored in a session to the response in the server charset. An unknown or
 * expired session ID is logged and nothing is written.
 */
package com.fr.web.core;

import com.fr.base.FRContext;
import com.fr.base.core.FRCoreContext;

import java.io.PrintWriter;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

/**
 * 文本格式的处理器
 */
public class TextProcessor {
	
	private TextProcessor() {
		
	}

	
	public static void dealWithRequest(String sessionID, HttpServletResponse res) throws Exception {
		Map sessionIDMap = FRCoreContext.getFRCoreContext().getSessionIDMap();
		SessionIDInfor sessionIDInfor = (SessionIDInfor)sessionIDMap.get(sessionID);
		
		if(sessionIDInfor == null){//session已经失效.
			FRCoreContext.log("OP: Text\n" + "SessionID: \"" + sessionID + "\" time out or not exist.");
			return;
		}

		PrintWriter writer = WebUtils.createPrintWriter(res, 
				FRContext.getFRContext().getServerConfigManager().getServerCharset());
		// The whole buffer is converted to one String and written at once, then the writer is
		// flushed and closed.
		writer.write(sessionIDInfor.getTextBuffer().toString());
		writer.flush();
		writer.close();
	}

	
}
