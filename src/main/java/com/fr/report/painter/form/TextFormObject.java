package com.fr.report.painter.form;

/**
 * A text field: type 0 plain text, 1 password.
 */
public class TextFormObject extends FormObject {
	public String getText() {
		return getFormText();
	}

	public void setText(String text) {
		setFormText(text);
	}
}
