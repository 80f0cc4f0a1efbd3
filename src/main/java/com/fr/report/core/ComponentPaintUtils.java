package com.fr.report.core;

import java.awt.Graphics;

import javax.swing.JButton;

/**
 * 绘制Swing组件帮助类。
 */
public class ComponentPaintUtils {

	/**
	 * 绘制JButton组件，目前为空实现，不绘制任何内容
	 * 
	 * @param g
	 *            绘制s
	 * @param button
	 *            按钮组件
	 */
	public static void paintButton(Graphics g, JButton button) {
	}
}
