/*
 * Links to a stored URL, which is also the link text kept in XML; createURL appends the parameters
 * to that URL's query.
 */
package com.fr.report.hyperlink;

import javax.servlet.http.HttpServletRequest;

/**
 * A link to any URL, with the parameters added to its query.
 */
public class WebHyperlink extends Hyperlink {
	private String url = "";

	public String getURL() {
		return url;
	}

	public void setURL(String url) {
		this.url = url;
	}

	protected String getLinkText() {
		return url;
	}

	protected void setLinkText(String text) {
		url = text;
	}

	public String createURL(HttpServletRequest req) {
		String parameterText = parameterText();
		if(parameterText.length() == 0) {
			return url;
		}
		// parameterText starts with '&', so a URL without '?' takes '?' in its place: a.html with
		// x=1 gives a.html?x=1, while a.html?y=2 gives a.html?y=2&x=1.
		return url + (url.indexOf('?') < 0 ? "?" + parameterText.substring(1) : parameterText);
	}
}
