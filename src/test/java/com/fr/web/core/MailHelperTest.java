/*
 * Sends one mail with a file attached through MailHelper to a local SMTP server. The server
 * listens on the port config.xml names. The test then parses the captured raw message to check
 * recipient, subject, body and attachment. The listener fills the shared list in order: recipient
 * first, then the raw bytes.
 */
package com.fr.web.core;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileWriter;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.internet.MimeMessage;

import org.junit.Test;
import org.subethamail.smtp.MessageContext;
import org.subethamail.smtp.helper.BasicMessageListener;
import org.subethamail.smtp.server.SMTPServer;

import com.fr.base.FRContext;
import com.fr.util.Consts;

public class MailHelperTest {

	@Test
	public void sendDeliversTheAttachmentToTheConfiguredPort() throws Exception {
		// Must come before FRContext is asked for the mail port below, since that port is read
		// from the configuration under this home.
		Consts.setEnvHome("src/main/webapp/WEB-INF");
		final List received = new ArrayList();
		// config.xml names the port
		SMTPServer smtp = SMTPServer.port(FRContext.getFRContext().getServerConfigManager().getMailPort())
			.bindAddress(InetAddress.getByName("127.0.0.1")).messageHandler(new BasicMessageListener() {
				public void messageArrived(MessageContext context, String from, String to, byte[] data) {
					received.add(to);
					received.add(data);
				}
			}).build();
		// The file exists only for the send. Its name is still read after deletion, which works
		// because File.getName needs no file on disk.
		File attach = File.createTempFile("report", ".txt");
		FileWriter writer = new FileWriter(attach);
		writer.write("Total 20960");
		writer.close();
		smtp.start();
		try {
			MailHelper.setSMTPHost("127.0.0.1", "report", "report");
			MailHelper.send("boss@localhost", "report@localhost", "Sales", "The report", attach);
		} finally {
			smtp.stop();
			attach.delete();
		}
		assertEquals("boss@localhost", received.get(0));
		// The test expects the text as body part 0 and the attachment as part 1.
		MimeMessage message = new MimeMessage(Session.getInstance(new Properties()), new ByteArrayInputStream((byte[])received.get(1)));
		assertEquals("Sales", message.getSubject());
		Multipart multipart = (Multipart)message.getContent();
		assertEquals("The report", multipart.getBodyPart(0).getContent());
		assertEquals(attach.getName(), multipart.getBodyPart(1).getFileName());
		assertEquals("Total 20960", new String(multipart.getBodyPart(1).getInputStream().readAllBytes(), "UTF-8"));
	}
}
