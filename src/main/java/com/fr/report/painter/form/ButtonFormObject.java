package com.fr.report.painter.form;

/**
 * A button: type 0 a plain button showing its label, 1 submit, 2 reset.
 */
public class ButtonFormObject extends FormObject {
	public String getLabel() {
		return getFormText();
	}

	public void setLabel(String label) {
		setFormText(label);
	}
}
