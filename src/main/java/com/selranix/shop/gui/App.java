/*
 * Builds and runs the launcher window: a grid of translated buttons wired to the frame's actions,
 * the licence key field, a dimming layer, an input-blocking glass pane and the H2 web console. The
 * constructor ends by starting an automatic update check on a background thread; while it runs,
 * the glass pane is shown, which dims the window through WaitLayerUI and swallows clicks. The shop
 * tool runs as a child process held in process, and finish tears it and the console down.
 */
package com.selranix.shop.gui;

import com.selranix.shop.gui.utils.WaitLayerUI;

import java.awt.GridLayout;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLayer;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import miniserver.AppServer;

import org.apache.commons.io.FileUtils;
import org.fseek.simon.swingi18n.components.I18nTool;

public class App extends AppData {
	App() {
		JPanel panel = new JPanel(new GridLayout(0, 2));
		t4.setEditable(false);
		panel.add(t4);
		// Each key is both the button's name and its translation key, so LanguageFrame.translate
		// can relabel it later.
		add(panel, jb1, "start", e -> startClb());
		add(panel, jb2, "backup", e -> f.backup());
		add(panel, jb3, "restore", e -> f.restore());
		add(panel, jb4, "update", e -> f.update(false));
		add(panel, jb5, "restart", e -> f.restart());
		// The licence display is reloaded only when the updater reports a successful activation.
		add(panel, jb6, "downloadactive", e -> {
			if (updater.downloadActive()) {
				updater.reload();
			}
		});
		JComponent content = (JComponent) f.getContentPane();
		content.add(panel);
		// The content pane is wrapped after the panel is added, so the layer covers the buttons.
		layerUI = new WaitLayerUI();
		f.setContentPane(new JLayer<>(content, layerUI));
		glass = new JPanel();
		glass.setOpaque(false);
		// An empty mouse listener is enough to make the glass pane consume mouse events, so clicks
		// never reach the buttons while it is visible.
		glass.addMouseListener(new MouseAdapter() {
		});
		f.setGlassPane(glass);
		appServer = new AppServer();
		f.pack();
		f.setLocationRelativeTo(null);
		f.setVisible(true);
		// Runs last, so the window is already visible behind the glass pane during the first
		// check.
		update(true);
	}

	public static void main(String[] args) {
		new App();
	}

	private void add(JPanel panel, JButton button, String key, ActionListener action) {
		button.setName(key);
		button.setText(I18nTool.translate(key));
		button.addActionListener(action);
		panel.add(button);
	}

	private void startClb() {
		// A cracked licence refuses to launch; nothing is started and process stays unchanged.
		if (cracked) {
			JOptionPane.showMessageDialog(f, I18nTool.translate("cracked"));
			return;
		}
		try {
			process = new ProcessBuilder("java", "-jar", "clb.jar").inheritIO().start();
			// The button stays disabled while the child lives and is re-enabled from onExit, so
			// only one copy is started from here.
			jb1.setEnabled(false);
			process.onExit().thenRun(() -> jb1.setEnabled(true));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private File choose(int mode) {
		JFileChooser chooser = new JFileChooser(".");
		chooser.setFileSelectionMode(mode);
		return chooser.showOpenDialog(f) == JFileChooser.APPROVE_OPTION ? chooser.getSelectedFile() : null;
	}

	@Override
	protected void backup() {
		backupFolder = choose(JFileChooser.DIRECTORIES_ONLY);
		if (backupFolder != null) {
			try {
				// The name is the timestamp prefix plus the licence file's name, so repeated
				// backups into one folder keep apart unless made in the same second.
				FileUtils.copyFile(fi, new File(backupFolder, new SimpleDateFormat("yyyyMMdd-HHmmss-").format(new Date()) + fi.getName()));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void restore() {
		restoreFile = choose(JFileChooser.FILES_ONLY);
		if (restoreFile != null) {
			// Stops the shop tool first so it is not running while its licence file changes;
			// reload then refreshes the displayed licence.
			updater.killClb();
			try {
				FileUtils.copyFile(restoreFile, fi);
			} catch (IOException e) {
				e.printStackTrace();
			}
			updater.reload();
		}
	}

	@Override
	protected void killTool() {
		if (process != null) {
			process.destroy();
			try {
				// Waiting makes sure the tool has exited before callers continue, such as the
				// console stop in finish.
				process.waitFor();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void update(boolean auto) {
		showGlassPane();
		// The check runs off the event thread so the dimmed window keeps painting; the splash, if
		// one was shown, is hidden when it ends.
		new Thread(() -> {
			updater.checkForUpdate(f, auto);
			hideGlassPane();
			if (Updater.splash != null) {
				Updater.splash.setVisible(false);
			}
		}).start();
	}

	@Override
	protected void finish(boolean quit) {
		killTool();
		appServer.stop();
		// With quit false the JVM keeps running, which lets a caller close everything without
		// exiting.
		if (quit) {
			System.exit(0);
		}
	}
}
