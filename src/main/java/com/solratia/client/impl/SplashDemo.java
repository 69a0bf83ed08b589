/*
 * Small centred window with a text label that appears as soon as it is built; showText changes the
 * text and shows it again.
 */
package com.solratia.client.impl;

import javax.swing.JLabel;
import javax.swing.JWindow;
import javax.swing.SwingConstants;

public class SplashDemo extends JWindow {
	private JLabel label = new JLabel("Loading...", SwingConstants.CENTER);

	public SplashDemo() {
		add(label);
		setSize(320, 60);
		setLocationRelativeTo(null);
		setVisible(true);
	}

	public void showText(String text) {
		label.setText(text);
		setVisible(true);
	}
}
