/*
 * Base frame that routes the window's close button to exit(true) and declares the actions
 * subclasses supply. addCustomComponent puts a language chooser and three labels at the top;
 * picking a language switches the locale, relabels named buttons and asks the updater to reload,
 * which refreshes the rest of the display.
 */
package com.selranix.shop.gui;

import com.selranix.shop.gui.update.UpdaterData;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.GridLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Locale;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.fseek.simon.swingi18n.I18nController;
import org.fseek.simon.swingi18n.components.I18nTool;

public abstract class LanguageFrame extends JFrame {
	public LanguageFrame(String title) {
		super(title);
		// Closing goes only through exit, so the frame never closes on its own.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				exit(true);
			}
		});
	}

	protected abstract void exit(boolean quit);

	protected abstract void backup();

	protected abstract void restore();

	protected abstract void update(boolean auto);

	protected abstract void restart();

	public void addCustomComponent(JComboBox<Locale> languageSwitch, JLabel l1, JLabel l2, JLabel l3, UpdaterData updater) {
		JPanel panel = new JPanel(new GridLayout(0, 1));
		panel.add(languageSwitch);
		panel.add(l1);
		panel.add(l2);
		panel.add(l3);
		getContentPane().add(panel, BorderLayout.NORTH);
		// The listener is attached before the items, so adding the first item, which becomes the
		// selected one, already fires it with the Vietnamese locale.
		languageSwitch.addActionListener(e -> {
			I18nController.setLocale((Locale) languageSwitch.getSelectedItem());
			translate(getContentPane());
			updater.reload();
		});
		languageSwitch.addItem(new Locale("vi"));
		languageSwitch.addItem(Locale.ENGLISH);
	}

	private void translate(Container container) {
		for (Component c : container.getComponents()) {
			// Only named buttons are relabelled, using their name as key; labels are left to
			// updater.reload, and any other container is searched recursively.
			if (c instanceof JButton && c.getName() != null) {
				((JButton) c).setText(I18nTool.translate(c.getName()));
			} else if (c instanceof Container) {
				translate((Container) c);
			}
		}
	}
}
