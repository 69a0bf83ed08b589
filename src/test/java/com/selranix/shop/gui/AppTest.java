/*
 * Drives the whole launcher end to end from a clean target/work folder. Class setup builds the
 * release tree both HTTP servers serve, a granted licence database and a security manager that
 * turns System.exit into a counted exception; each test then gets a fresh trial licence, starts
 * App against one server through start and waits for the startup check to end. Helpers poll for
 * conditions and drive modal dialogs and file choosers from the test thread, and tearDown stops
 * the tool and console without exiting.
 */
package com.selranix.shop.gui;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.*;

import com.bean.AppInfo;
import com.bean.Appversion;
import com.selranix.shop.UnzipFile;
import com.selranix.shop.gui.update.UpdaterData;
import com.solratia.client.impl.CheckPort;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import datetime.CBData;

import server.RemoteServer;

import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.security.Permission;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.spi.ToolProvider;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.apache.commons.io.FileUtils;
import org.fseek.simon.swingi18n.components.I18nTool;
import org.h2.tools.RunScript;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

// Runs in target/work: the stand-in serves release/ on 8090; the test's own server on 18091 answers the licence questions with a grant
class AppTest {
	static final String STAND_IN = "http://localhost:8090", GRANT = "http://localhost:18091", DB = "resources/testdb2";
	static final String OK = "{\"result\":\"ok\",\"token\":\"t\"}";
	static final long DAY = 24 * 3600 * 1000L;
	static HttpServer standIn, grant;
	static String crackAnswer;
	static volatile int exits;
	static volatile boolean reported;
	App app;

	@BeforeAll
	static void setUp() throws Exception {
		File work = new File("").getAbsoluteFile();
		// Guards the next line, which empties the current folder entirely.
		assertEquals("work", work.getName());
		FileUtils.cleanDirectory(work);
		// Permits everything but counts each System.exit and throws instead, so App's exit paths
		// end in an exception the tests can assert on.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				exits++;
				throw new SecurityException("exit " + status);
			}
		});
		new File("release/setup/main").mkdirs();
		// jar cfe builds clb.jar with entry point clb.Main from the compiled clb classes.
		ToolProvider.findFirst("jar").get().run(System.out, System.err, "cfe", "release/setup/main/clb.jar", "clb.Main", "-C", "../classes", "clb");
		FileUtils.writeStringToFile(new File("release/setup/java/java/lib/x.txt"), "java", UTF_8);
		// Each zip entry holds its own name as bytes, so extracting the archive yields
		// resources/spring.mv.db.
		zip("release/github/db/db.zip", "spring.mv.db");
		// The granted licence, key PAID and type 1, is served as the whole database file by the
		// activate and refund endpoints.
		sql("grant/testdb2", "UPDATE LICENSE SET LKEY = ?, TYPE = ?", "PAID", 1);
		standIn = server(8090);
		grant = server(18091);
		HttpHandler licence = x -> answer(x, Files.readAllBytes(Path.of("grant/testdb2.mv.db")));
		// The answer is read per request, so each test can set it before start.
		grant.createContext("/checkcrack", x -> answer(x, crackAnswer.getBytes()));
		grant.createContext("/report", x -> {
			reported = true;
			answer(x, "ok".getBytes());
		});
		grant.createContext("/checkactive/", x -> answer(x, "true".getBytes()));
		grant.createContext("/downloadactive/", licence);
		grant.createContext("/refundactive/", licence);
	}

	@AfterAll
	static void tearDownAll() {
		standIn.stop(0);
		grant.stop(0);
		System.setSecurityManager(null);
	}

	@BeforeEach
	void freshTrial() throws Exception {
		FileUtils.deleteQuietly(new File(DB + ".mv.db"));
		// Recreates the trial database from schema.sql; the query only forces the file to exist.
		sql(DB, "SELECT LKEY FROM LICENSE");
		crackAnswer = OK;
	}

	@AfterEach
	void tearDown() {
		if (app != null) {
			// finish(false) stops the tool and the console without exiting.
			app.finish(false);
			app.f.dispose();
		}
		// Removes version folders published by tests, whose names start with a digit such as 2,
		// while keeping db.
		for (File version : new File("release/github").listFiles((d, name) -> Character.isDigit(name.charAt(0)))) {
			FileUtils.deleteQuietly(version);
		}
	}

	static HttpServer server(int port) throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", RemoteServer.handler(new File("release")));
		server.start();
		return server;
	}

	static void answer(com.sun.net.httpserver.HttpExchange x, byte[] body) throws java.io.IOException {
		x.sendResponseHeaders(200, body.length);
		x.getResponseBody().write(body);
		x.close();
	}

	static String sql(String db, String sql, Object... values) throws Exception {
		try (Connection c = DriverManager.getConnection("jdbc:h2:./" + db, "sa", "")) {
			// schema.sql runs on every call, so it must be safe to repeat against an existing
			// database.
			RunScript.execute(c, new InputStreamReader(AppTest.class.getResourceAsStream("/schema.sql"), UTF_8));
			PreparedStatement p = c.prepareStatement(sql);
			for (int i = 0; i < values.length; i++) {
				p.setObject(i + 1, values[i]);
			}
			// Returns the first column of the first row, or null for updates and empty results.
			if (p.execute() && p.getResultSet().next()) {
				return p.getResultSet().getString(1);
			}
			return null;
		}
	}

	static void zip(String zip, String... names) throws Exception {
		new File(zip).getParentFile().mkdirs();
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			for (String name : names) {
				out.putNextEntry(new ZipEntry(name));
				out.write(name.getBytes());
			}
		}
	}

	static void await(BooleanSupplier condition) throws InterruptedException {
		// Polls up to 300 times every 100 ms, about 30 seconds, then asserts so a timeout fails
		// the test.
		for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
			Thread.sleep(100);
		}
		assertTrue(condition.getAsBoolean());
	}

	static JDialog dialog() throws InterruptedException {
		JDialog[] found = new JDialog[1];
		// The array lets the lambda hand out the dialog it matched.
		await(() -> Arrays.stream(Window.getWindows()).anyMatch(w -> w instanceof JDialog && w.isShowing() && (found[0] = (JDialog) w) != null));
		return found[0];
	}

	static Object message() throws InterruptedException {
		JDialog dialog = dialog();
		// Assumes the option pane is the dialog's first component; disposing it releases the code
		// blocked in the modal call.
		Object message = ((JOptionPane) dialog.getContentPane().getComponent(0)).getMessage();
		dialog.dispose();
		return message;
	}

	static void choose(File file) throws Exception {
		JFileChooser chooser = (JFileChooser) dialog().getContentPane().getComponent(0);
		// Selecting and approving on the event thread and waiting means the chooser has returned
		// before the test goes on.
		SwingUtilities.invokeAndWait(() -> {
			chooser.setSelectedFile(file.getAbsoluteFile());
			chooser.approveSelection();
		});
	}

	void start(String server) throws Exception {
		CBData.server = server;
		// Points the copied appinfo.txt at the chosen server by replacing the 8090 base in it.
		Files.writeString(Path.of("appinfo.txt"), Files.readString(Path.of("../../appinfo.txt")).replace(STAND_IN, server));
		app = new App();
		// The glass pane hides when the startup update check ends.
		await(() -> !app.glass.isVisible());
	}

	@Test
	void startShowsTheWindowServesH2AndChecksForUpdates() throws Exception {
		start(STAND_IN);
		assertTrue(app.f.isVisible());
		// A failed bind on 8082 shows that the H2 console is running.
		assertFalse(CheckPort.available(8082));
		assertTrue(Files.readString(Path.of("log/debug.txt")).contains("checkForUpdate"));
	}

	@Test
	void busyPortStopsTheStart() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream console = System.out;
		try (ServerSocket busy = new ServerSocket(8082)) {
			System.setOut(new PrintStream(out));
			assertThrows(SecurityException.class, App::new);
		} finally {
			System.setOut(console);
		}
		assertTrue(out.toString().contains("cannot use 8082"));
	}

	@Test
	void licenceShowsKeyTypeDaysAndTheActivateRule() throws Exception {
		start(STAND_IN);
		assertEquals("TRIAL", app.t4.getText());
		assertEquals(I18nTool.translate("trial"), app.l1.getText());
		assertTrue(app.jb6.isVisible());
		// A paid licence started 10 days ago with duration 30 shows 10/30 and hides activate; at
		// 366 days activate returns.
		sql(DB, "UPDATE LICENSE SET TYPE = ?, STARTTIME = ?", 1, System.currentTimeMillis() - 10 * DAY);
		app.updater.reload();
		assertTrue(app.l2.getText().endsWith(": 10/30"));
		assertFalse(app.jb6.isVisible());
		sql(DB, "UPDATE LICENSE SET STARTTIME = ?", System.currentTimeMillis() - 366 * DAY);
		app.updater.reload();
		assertTrue(app.jb6.isVisible());
		app.jb6.setVisible(false);
		// Without the licence file the display falls back to nolicense and shows activate.
		app.fi.delete();
		app.updater.reload();
		assertEquals(I18nTool.translate("nolicense"), app.l1.getText());
		assertTrue(app.jb6.isVisible());
	}

	@Test
	void crackedTrialCannotStartTheShop() throws Exception {
		start(STAND_IN);
		assertTrue(app.cracked);
		// Clicked later on the event thread because the modal message would otherwise block this
		// thread before message() can close it.
		SwingUtilities.invokeLater(app.jb1::doClick);
		assertEquals(I18nTool.translate("cracked"), message());
		assertNull(app.process);
	}

	@Test
	void startAndStopTheShop() throws Exception {
		sql(DB, "UPDATE LICENSE SET TYPE = ?", 1);
		start(STAND_IN);
		app.jb1.doClick();
		assertFalse(app.jb1.isEnabled());
		// The launched tool is detected by its listening on 8080; killClb frees the port and
		// re-enables start.
		await(() -> !CheckPort.available(8080));
		app.updater.killClb();
		assertTrue(CheckPort.available(8080));
		assertTrue(app.jb1.isEnabled());
	}

	@Test
	void updateInstallsTheNewVersionAndReports() throws Exception {
		start(GRANT);
		// Publishes version 2 with one file, which the update installs in the working folder,
		// reports, and records in appinfo.txt and the licence VERSION.
		FileUtils.writeStringToFile(new File("release/github/2/a.txt"), "new", UTF_8);
		app.jb4.doClick();
		assertTrue(app.glass.isVisible());
		await(() -> !app.glass.isVisible());
		assertEquals("new", FileUtils.readFileToString(new File("a.txt"), UTF_8));
		assertTrue(reported);
		assertTrue(Files.readString(Path.of("appinfo.txt")).contains(app.updater.appversion.getLastupdate()));
		assertEquals("2", sql(DB, "SELECT VERSION FROM LICENSE"));
		FileUtils.deleteDirectory(new File("release/github/2"));
		// With no newer folder the second check reports newest in a dialog.
		app.jb4.doClick();
		assertEquals(I18nTool.translate("newest"), message());
	}

	@Test
	void fileWithAnotherChecksumIsNotInstalled() throws Exception {
		start(STAND_IN);
		FileUtils.writeStringToFile(new File("release/github/3/b.txt"), "b", UTF_8);
		new File("release/github/3/empty.txt").createNewFile();
		// A hand-built release: b.txt with checksum 0 is downloaded to tmp but never copied into
		// place, and neither file is installed; the timeout keeps a hung download from stalling
		// the run.
		String data = UpdaterData.gson.toJson(List.of(Map.of("version", "3", "name", "b.txt", "appLocation", "", "checksum", "0"),
				Map.of("version", "3", "name", "empty.txt", "appLocation", "", "checksum", "d41d8cd98f00b204e9800998ecf8427e")));
		app.updater.appversion = UpdaterData.gson.fromJson(UpdaterData.gson.toJson(Map.of("version", "3", "data", data)), Appversion.class);
		assertTimeoutPreemptively(Duration.ofSeconds(20), app.updater::downloadUpdate);
		assertTrue(new File("tmp/b.txt").exists());
		assertFalse(new File("b.txt").exists());
		assertFalse(new File("empty.txt").exists());
	}

	@Test
	void licenceServerRefusalsStopUpdateAndActivation() throws Exception {
		FileUtils.writeStringToFile(new File("release/github/4/c.txt"), "c", UTF_8);
		start(STAND_IN);
		// Against the 8090 server, which serves only release/, version 4 is not installed and
		// activation fails.
		assertFalse(new File("c.txt").exists());
		assertFalse(app.updater.downloadActive());
		CBData.server = GRANT;
		// Even with the grant server, an empty checkActive address leaves activation refused and
		// the key TRIAL.
		app.updater.appInfo = UpdaterData.gson.fromJson("{\"checkActive\":\"\",\"downloadActive\":\"" + GRANT + "/downloadactive\"}", AppInfo.class);
		assertFalse(app.updater.downloadActive());
		assertEquals("TRIAL", sql(DB, "SELECT LKEY FROM LICENSE"));
	}

	@Test
	void activateInstallsTheGrantedLicence() throws Exception {
		start(GRANT);
		app.jb6.doClick();
		// Activating against the grant server installs the PAID licence.
		assertEquals("PAID", app.t4.getText());
		assertEquals(I18nTool.translate("licensed"), app.l1.getText());
	}

	@Test
	void changeAnswerInstallsTheRefundedLicence() throws Exception {
		// A change result from checkcrack at startup installs the granted licence too.
		crackAnswer = "{\"result\":\"change\",\"token\":\"t\"}";
		start(GRANT);
		assertEquals("PAID", app.t4.getText());
	}

	@Test
	void startingDatabaseIsFetchedWhenMissing() throws Exception {
		FileUtils.deleteQuietly(new File("resources/spring.mv.db"));
		Path zip = Path.of("release/github/db/db.zip");
		byte[] db = Files.readAllBytes(zip);
		// An empty zip makes the first fetch fail; finally restores the bytes so the later check
		// and other tests find the real archive.
		Files.write(zip, new byte[0]);
		try {
			start(STAND_IN);
			assertFalse(app.updater.checkData());
		} finally {
			Files.write(zip, db);
		}
		app.updater.checkForUpdate(app.f, true);
		assertTrue(app.updater.checkData());
	}

	@Test
	void shopAndJavaFilesAreRefreshed() throws Exception {
		// Startup replaces these outdated local copies with the served clb.jar and Java files.
		FileUtils.writeStringToFile(new File("clb.jar"), "old", UTF_8);
		FileUtils.writeStringToFile(new File("java/lib/x.txt"), "JAVA", UTF_8);
		start(STAND_IN);
		assertTrue(FileUtils.contentEquals(new File("release/setup/main/clb.jar"), new File("clb.jar")));
		assertEquals("java", FileUtils.readFileToString(new File("java/lib/x.txt"), UTF_8));
	}

	@Test
	void backupCopiesTheLicenceDatabase() throws Exception {
		start(STAND_IN);
		SwingUtilities.invokeLater(app.jb2::doClick);
		// The backup folder may not exist yet; the copy creates it, and exactly one timestamped
		// file is expected.
		choose(new File("backup"));
		await(() -> new File("backup").list() != null && new File("backup").list().length == 1);
		assertTrue(FileUtils.contentEquals(app.fi, new File("backup").listFiles()[0]));
	}

	@Test
	void restoreReplacesTheLicenceDatabase() throws Exception {
		start(STAND_IN);
		SwingUtilities.invokeLater(app.jb3::doClick);
		// Restoring the granted database file makes the key read PAID.
		choose(new File("grant/testdb2.mv.db"));
		await(() -> "PAID".equals(app.t4.getText()));
	}

	@Test
	void restartStopsAndExits() throws Exception {
		start(STAND_IN);
		int before = exits;
		// Restart ends in a counted exit, with the window hidden and 8082 released.
		app.jb5.doClick();
		await(() -> exits > before);
		assertFalse(app.f.isVisible());
		assertTrue(CheckPort.available(8082));
	}

	@Test
	void closingTheWindowEndsTheProgram() throws Exception {
		start(STAND_IN);
		// dispatchEvent runs the close handler synchronously, so the SecurityException from
		// exit(true) surfaces here.
		assertThrows(SecurityException.class, () -> app.f.dispatchEvent(new WindowEvent(app.f, WindowEvent.WINDOW_CLOSING)));
		assertTrue(CheckPort.available(8082));
	}

	@Test
	void languageSwitchTranslatesTheWindow() throws Exception {
		start(STAND_IN);
		// Selecting a locale relabels the buttons and refreshes the labels at once.
		app.languageSwitch.setSelectedItem(Locale.ENGLISH);
		assertEquals("Update", app.jb4.getText());
		assertEquals("Trial version", app.l1.getText());
	}

	@Test
	void unzipSkipsEntriesOutsideItsFolder() throws Exception {
		zip("tmp/u.zip", "../evil.txt", "ok.txt");
		// An empty folder means the current one; ../evil.txt is skipped and ok.txt written.
		UnzipFile.unzip("tmp/u.zip", "");
		assertTrue(new File("ok.txt").exists());
		assertFalse(new File("../evil.txt").exists());
	}
}
