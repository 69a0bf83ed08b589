/*
 * Applies the shared FontData font to each given button; with no arguments nothing happens.
 */
package com.selranix.shop.gui.setting;

import javax.swing.JButton;

import library.FontData;

public class Setting {
	public static void setFontText(JButton... buttons) {
		for (JButton button : buttons) {
			button.setFont(FontData.font);
		}
	}
}
