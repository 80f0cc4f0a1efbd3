package com.fr.report.core.headerfooter;

/**
 * Text shown as it is.
 */
public class TextHFElement extends HFElement {
	public TextHFElement() {
	}

	public TextHFElement(String text, com.fr.base.FRFont frFont) {
		setText(text);
		setFRFont(frFont);
	}
}
