/*
 * Fills the licence labels, key field and activate button from the local licence database after
 * reloading it through the shared H2Tool.
 */
package com.selranix.shop.gui;

import com.selranix.shop.gui.update.H2Tool;
import com.selranix.shop.gui.update.UpdaterData;

import java.io.File;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextField;

import org.fseek.simon.swingi18n.components.I18nTool;

public class DisplayGui {
	public void start(File fi, JLabel l1, JLabel l2, JLabel l3, JTextField t4, UpdaterData updater, JButton jb6) {
		if (fi.exists()) {
			H2Tool h2tool = UpdaterData.h2tool;
			h2tool.reload();
			t4.setText(h2tool.getKey());
			l1.setText(I18nTool.translate(h2tool.isFree() ? "trial" : "licensed"));
			l2.setText(I18nTool.translate("used") + ": " + h2tool.getUseDay() + "/" + h2tool.getDuration());
			l3.setText(I18nTool.translate("limitorder") + ": " + h2tool.getLimitorder());
			// Activate shows for a trial or from 366 days on; a paid licence started 10 days ago
			// with duration 30 ends l2 with ": 10/30" and hides it.
			jb6.setVisible(h2tool.isFree() || h2tool.getUseDay() >= 366);
		} else {
			// Without the file only l1 and jb6 change; the key and other labels keep their
			// previous text.
			l1.setText(I18nTool.translate("nolicense"));
			jb6.setVisible(true);
		}
	}
}
