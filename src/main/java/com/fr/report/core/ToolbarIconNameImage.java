package com.fr.report.core;

import java.awt.Image;

import com.fr.base.BaseUtils;

/**
 * A toolbar icon of its own: its name (served as "name_ToolbarIcon") and its picture, kept as PNG
 * bytes.
 */
public class ToolbarIconNameImage implements java.io.Serializable {
	private String iconName;
	private byte[] imageBytes;
	private transient Image image = null;

	public ToolbarIconNameImage(String iconName, byte[] imageBytes) {
		this.iconName = iconName;
		this.imageBytes = imageBytes;
	}

	public String getIconName() {
		return iconName;
	}

	public byte[] getImageBytes() {
		return imageBytes;
	}

	public Image getImage() {
		if(image == null) {
			image = BaseUtils.bytesToImage(imageBytes);
		}
		return image;
	}

	public String toString() {
		return iconName;
	}
}
