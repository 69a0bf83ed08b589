/*
 * Sets up the main window's shared state. The constructor runs cleanup and starts the splash
 * screen on its own thread. It exits the process if port 8082 or 8080 is busy, then loads the
 * language bundle and fonts and builds the Updater. Finally it reads licence state from the local
 * database file, or hands the widgets to DisplayGui when that file is missing. Subclasses supply
 * finish, backup, restore, killTool and update. The inner AppFrame forwards its menu actions to
 * those, and Updater routes reload and killClb back into this object's widgets.
 */
package com.selranix.shop.gui;

import com.solratia.client.impl.CheckPort;
import com.solratia.client.impl.SplashDemo;
import com.solratia.client.impl.cleaner.Cleaner;
import com.selranix.shop.gui.setting.Setting;
import com.selranix.shop.gui.update.UpdaterBase;
import com.selranix.shop.gui.utils.WaitLayerUI;

import java.io.File;
import java.util.Locale;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import library.FontData;
import library.NetWork;

import miniserver.AppServer;

import org.fseek.simon.swingi18n.I18nController;
import org.fseek.simon.swingi18n.components.I18nTool;

public abstract class AppData {
	protected JButton jb1 = new JButton();
	protected JButton jb2 = new JButton();
	protected JButton jb5 = new JButton();
	protected JButton jb3 = new JButton();
	protected JButton jb4 = new JButton();
	protected JButton jb6 = new JButton();
	protected JPanel glass;
	protected WaitLayerUI layerUI;
	protected JLabel l1 = new JLabel();
	protected JLabel l2 = new JLabel();
	protected JLabel l3 = new JLabel();
	protected AppServer appServer;
	protected JTextField t4 = new JTextField();
	/**
	 * Whether this database file exists decides which constructor branch runs.
	 */
	protected File fi = new File("resources/testdb2.mv.db");

	protected AppFrame f = new AppFrame("Phần mềm quản lí kho/cửa hàng Cửu long Bảo");
	protected String pid = "";
	protected File backupFolder;
	protected File restoreFile;
	protected Process process;
	protected String start = "";
	protected Updater updater;
	/**
	 * Set only in the free-licence branch, from the server's crack check.
	 */
	protected boolean cracked = false;
	protected final JComboBox<Locale> languageSwitch = new JComboBox<>();

	AppData() {
		new Cleaner().clean();
		new File("log/debug.txt").delete();
		// The splash is built off the calling thread and stored in the static field that updater
		// methods use for status text.
		new Thread(() -> {
			Updater.splash = new SplashDemo();
		}).start();
		// Both ports are probed before any UI work; if either is taken the process exits with
		// status 0 and only a console message.
		boolean check1 = CheckPort.available(8082);
		if (!check1) {
			System.out.println("cannot use 8082");
			System.exit(0);
		} else {
			System.out.println("port 8082 is ready");
		}
		check1 = CheckPort.available(8080);
		if (!check1) {
			System.out.println("cannot use 8080");
			System.exit(0);
		} else {
			System.out.println("port 8080 is ready");
		}
		I18nController.init("data.lang.MainBundle");
		Setting.setFontText(jb1, jb2, jb5, jb3, jb4, jb6);
		l1.setFont(FontData.font);
		l2.setFont(FontData.font);
		l3.setFont(FontData.font);
		t4.setFont(FontData.font);
		updater = new Updater(f);
		updater.clean();
		// Three cases: a free licence relabels jb6 and asks the server for the crack state. A paid
		// one with 366 or more use days shows jb6 (for example 400 days shows it, 365 hides it).
		// Otherwise jb6 is hidden.
		if (fi.exists()) {
			Updater.h2tool.init();
			t4.setText(Updater.h2tool.getKey());
			System.out.println("Updater.h2tool.isFree() " + Updater.h2tool.isFree());
			if (Updater.h2tool.isFree()) {
				jb6.setText(I18nTool.translate("downloadactive"));
				cracked = updater.checkCracked();
			} else if (Updater.h2tool.getUseDay() >= 366) {
				jb6.setText(I18nTool.translate("downloadactive"));
				jb6.setVisible(true);
			} else {
				jb6.setVisible(false);
			}
		} else {
			// With no database file, DisplayGui takes over filling the labels, key field and jb6.
			new DisplayGui().start(fi, l1, l2, l3, t4, updater, jb6);
		}
		// Added after either branch, so the language switch exists in both cases.
		f.addCustomComponent(languageSwitch, l1, l2, l3, updater);
	}

	protected abstract void finish(boolean quit);

	protected abstract void backup();

	protected abstract void restore();

	protected abstract void killTool();

	protected abstract void update(boolean auto);

	public class Updater extends UpdaterBase {
		Updater(JFrame f) {
			super(f);
		}

		@Override
		public void reload() {
			new DisplayGui().start(fi, l1, l2, l3, t4, updater, jb6);
		}

		@Override
		public void killClb() {
			// jb1 is re-enabled only after the subclass's killTool has run.
			killTool();
			jb1.setEnabled(true);
		}
	}

	protected class AppFrame extends LanguageFrame {
		AppFrame(String title) {
			super(title);
		}

		@Override
		protected void exit(boolean quit) {
			finish(quit);
		}

		@Override
		protected void backup() {
			AppData.this.backup();
		}

		@Override
		protected void restore() {
			AppData.this.restore();
		}

		@Override
		protected void update(boolean auto) {
			AppData.this.update(auto);
		}

		@Override
		protected void restart() {
			// The work moves to a plain thread so the 500 ms sleep and shutdown don't block the
			// Swing event thread. The order is: hide the frame, stop the tool and server, launch
			// the executable on its own thread, pause briefly, then exit.
			SwingUtilities.invokeLater(() -> {
				new Thread(() -> {
					f.setVisible(false);
					killTool();
					appServer.stop();
					new Thread(() -> {
						NetWork.start("\"Cuu Long Bao.exe\"");
					}).start();
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					System.out.println("after Cuu Long Bao.exe");
					System.exit(0);
				}).start();
			});

		}
	}

	/**
	 * glass is not assigned in this class, so a subclass must set it before either helper runs;
	 * jb1 and jb6 stay as they are.
	 */
	protected void showGlassPane() {
		glass.setVisible(true);
		jb2.setVisible(false);
		jb3.setVisible(false);
		jb4.setVisible(false);
		jb5.setVisible(false);
	}

	protected void hideGlassPane() {
		glass.setVisible(false);
		jb2.setVisible(true);
		jb3.setVisible(true);
		jb4.setVisible(true);
		jb5.setVisible(true);
	}

}
