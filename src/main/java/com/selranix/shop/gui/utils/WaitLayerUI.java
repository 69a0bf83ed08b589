/*
 * Dims the layered component while its root pane's glass pane is visible.
 */
package com.selranix.shop.gui.utils;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.JComponent;
import javax.swing.plaf.LayerUI;

public class WaitLayerUI extends LayerUI<JComponent> {
	@Override
	public void paint(Graphics g, JComponent c) {
		super.paint(g, c);
		if (c.getRootPane() != null && c.getRootPane().getGlassPane().isVisible()) {
			// Alpha 110 of 255 leaves the content visible; painting after super puts it on top.
			g.setColor(new Color(0, 0, 0, 110));
			g.fillRect(0, 0, c.getWidth(), c.getHeight());
		}
	}
}
