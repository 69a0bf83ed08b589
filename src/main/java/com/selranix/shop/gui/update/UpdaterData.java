/*
 * Holds the state the updater classes share: static helpers used across the app such as Gson, the
 * licence H2Tool and the splash window, plus per-instance download settings, parsed release data
 * and the owning frame. The constructor loads appinfo.txt into appInfo, and the helpers log, show
 * translated errors and extract the starting database.
 */
package com.selranix.shop.gui.update;

import com.bean.AppInfo;
import com.bean.Appversion;
import com.bean.NewFile;
import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.solratia.client.impl.SplashDemo;
import com.selranix.shop.UnzipFile;
import com.selranix.shop.gui.update.network.JwtResponseModel;

import datetime.CBData;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import library.LogV2;

import org.fseek.simon.swingi18n.components.I18nTool;

public abstract class UpdaterData {
	public static Gson gson = new Gson();
	public static String tmpdir = "tmp";
	public static H2Tool h2tool = new H2Tool();
	public static SplashDemo splash;
	protected static File freeDatabase = new File("resources/testdb2.mv.db");
	protected static File springDatabase = new File("resources/spring.mv.db");
	protected static final Object initKey = new Object();
	protected static final Object skill = new Object();
	/**
	 * Read from CBData.server once per instance; field initializers run in order, so
	 * downloadMapUrl below already sees it.
	 */
	protected String github_prefix = CBData.server + "/github/";
	protected String setupversion = "1";
	protected Map<String, String> downloadMapUrl = Map.of("1", github_prefix + "db/db.zip");
	protected String state;
	public AppInfo appInfo;
	public Appversion appversion;
	protected List<NewFile> newFile;
	public JwtResponseModel checkojb;
	protected JFrame f;

	UpdaterData(JFrame f) {
		this.f = f;
		// A missing or unreadable appinfo.txt only prints the error and leaves appInfo null.
		try (JsonReader reader = new JsonReader(new FileReader("appinfo.txt"))) {
			appInfo = gson.fromJson(reader, AppInfo.class);
		} catch (Exception exc) {
			exc.printStackTrace();
		}
	}

	protected void l(String text) {
		System.out.println(text);
		LogV2.append("log/debug.txt", text);
	}

	protected void showDialog(String message, String title) {
		// Only the message is a translation key; the title is shown as given.
		JOptionPane.showMessageDialog(f, I18nTool.translate(message), title, JOptionPane.ERROR_MESSAGE);
	}

	protected boolean extract(String zip) {
		try {
			UnzipFile.unzip(zip, "resources");
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Success means spring.mv.db exists afterwards, so a failed unzip still returns true if
		// the file was already there.
		return springDatabase.exists();
	}

	public abstract void reload();

	public abstract void killClb();
}
