/*
 * Fetches files and writes them to disk. The two downLoad helpers retry up to three times when the
 * body is missing, empty or saved with a different length. downloadUpdate turns the release data
 * into a list of files and skips any whose paths fall outside the temp or app folder. It downloads
 * each one, checks its MD5, then unzips or copies it. Once all files succeed it reports to the
 * server, rewrites appinfo.txt, records the version and reloads. downloadActive and downloadRefund
 * overwrite the free database with server bytes, using the token from the last crack check.
 */
package com.selranix.shop.gui.update;

import com.bean.AppInfo;
import com.bean.NewFile;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.solratia.client.impl.DeviceUser;
import com.solratia.client.impl.JsoupPostRequest;
import com.selranix.shop.UnzipFile;
import com.selranix.shop.gui.update.network.DownloadData;
import com.selranix.shop.gui.update.network.GetUrl;

import datetime.CBData;
import datetime.Library;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JFrame;

import library.LogV2;

import org.apache.commons.io.FileUtils;
import org.jsoup.nodes.Document;

public abstract class UpdaterMethodDownload extends UpdaterData {
	UpdaterMethodDownload(JFrame f) {
		super(f);
	}

	protected void downLoadFile(String filePath, String file_url) {
		downLoadFile(filePath, file_url, 3);
	}

	/**
	 * tries counts down from 3 and stops at 0; an exception ends retrying at once, and an attempt
	 * that is still wrong on the last try returns without notice.
	 */
	private void downLoadFile(String filePath, String file_url, int tries) {
		if (tries == 0) {
			return;
		}
		try {
			splash.showText("Downloading...");
			l("downLoadFile " + file_url);
			File fileDownload = new File(filePath);
			// URLs containing "download-spring" get 300 instead of 120.
			int timeout = 120;
			if (file_url.indexOf("download-spring") != -1) {
				timeout = 300;
			}
			DownloadData g = new DownloadData(timeout);
			// Only document-download URLs carry the token, so a crack check must have filled
			// checkojb first.
			if (file_url.indexOf("documents/download/") != -1) {
				g.setToken(checkojb.getToken());
			}
			LogV2.append("log/log.txt", file_url);
			g.start(file_url);
			byte[] bytes = g.getBytes();
			int code = g.getCode();
			LogV2.append("log/log.txt", file_url + "- code: " + code);
			l(g.getMessage());
			// The error dialog does not stop the method; any bytes received are still saved below.
			if (!g.isFinish()) {
				showDialog(g.getMessage(), "Có lỗi");
			}
			if (bytes != null) {
				l("download bytes data");
				int length = bytes.length;
				splash.showText("Downloaded bytes: " + length);
				System.out.println("response bytes.length1 " + length);
				if (length > 0) {
					System.out.println("response bytes.length2 " + bytes.length);
					FileUtils.writeByteArrayToFile(fileDownload, bytes);
					long savefilelength = fileDownload.length();
					l("see " + fileDownload.getAbsolutePath() + " / " + savefilelength + " bytes");
					LogV2.append("log/log.txt", filePath + "- length/ " + savefilelength);
					// Compares the byte count received with the size on disk after writing.
					if (length != savefilelength) {
						downLoadFile(filePath, file_url, tries - 1);
					}
				} else {
					downLoadFile(filePath, file_url, tries - 1);
				}
			} else {
				downLoadFile(filePath, file_url, tries - 1);
			}
		} catch (Exception exc) {
			exc.printStackTrace();
		}
	}

	public void downloadUpdate() {
		// Stops the running tool first, which in AppData's Updater also re-enables jb1.
		killClb();
		l("downloadUpdate()");
		state = "downloadUpdate";
		l(state);
		String v = appversion.getVersion();
		System.out.println("download verion " + v);
		newFile = gson.fromJson(appversion.getData(), new TypeToken<List<NewFile>>() {
		}.getType());
		int count = 0;
		for (NewFile f : newFile) {
			String url = appInfo.getDownload().replace("ID", "" + f.getId());
			url = url.replace("KEY", h2tool.getKey());
			url = url.replace("VERSION", f.getVersion());
			File tmpFile = new File(tmpdir + "/" + f.getName());
			File outputFile = null;
			if (f.getAppLocation().equals("")) {
				outputFile = new File(f.getName());
			} else {
				outputFile = new File(f.getAppLocation() + "/" + f.getName());
			}
			File appFolder = new File("");
			File locationFolder = new File(f.getAppLocation());
			// A name such as "../x" resolves outside the temp folder, so that entry is skipped. It
			// is then never counted, which blocks the final report.
			if (!isInside(new File(tmpdir), tmpFile) || !isInside(appFolder, outputFile)
					|| !isInside(appFolder, locationFolder)) {
				l("bad path " + f.getName());
				continue;
			}
			tmpFile.delete();
			String newurl=github_prefix + f.getVersion() + "/" + f.getName();
			downLoadFile(tmpFile.getAbsolutePath(), newurl);
			long length = tmpFile.length();
			String md5 = library.FileUtils.checksum(tmpFile);
			l("checksize " + length + "/" + f.getSize());
			l("sum " + md5 + "/" + f.getChecksum());
			// A file is accepted when its MD5 matches, or, for names ending in "css", whenever it
			// is non-empty, whatever the checksum.
			if (md5.equals(f.getChecksum())||(length > 0&&f.getName().endsWith("css"))) {
				outputFile.delete();
				try {
					// Zip files are unpacked into the entry's app location; other files replace
					// outputFile.
					if (f.getName().endsWith("zip")) {
						UnzipFile.unzip(tmpFile.getAbsolutePath(), f.getAppLocation());
					} else {
						FileUtils.copyFile(tmpFile, outputFile);
					}
					synchronized (skill) {
						count++;
						l("count " + count);
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {
				l("bad sum " + f.getName());
			}
		}
		l("count " + count + "/" + newFile.size());
		// The report is sent only when every listed file was installed.
		if (count == newFile.size()) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("finish", "true");
			map.put("key", h2tool.getKey());
			map.put("os", DeviceUser.getInfo());
			try {
				// Up to ten report attempts. Only an "ok" reply stores the new last-update value
				// and rewrites and re-reads appinfo.txt. It then records the version in the
				// database tool, reloads that tool and reloads the UI.
				for (int i = 0; i < 10; i++) {
					try {
						JsoupPostRequest request = new JsoupPostRequest();
						request.setToken(checkojb.getToken());
						Document doc = request.post(appInfo.getReport(), null, map);
						String text = doc.text();
						l(text);
						if (text.equals("ok")) {
							appInfo.setLastupdate(appversion.getLastupdate());
							String s = gson.toJson(appInfo);
							l("update appinfo.txt");
							Library.writeTextFile(s, "appinfo.txt");
							try (JsonReader reader = new JsonReader(new FileReader("appinfo.txt"))) {
								appInfo = gson.fromJson(reader, AppInfo.class);
							} catch (Exception exc) {
								exc.printStackTrace();
							}
							h2tool.updateVersion(v, appInfo.getLastupdate());
							UpdaterData.h2tool.reload();
							System.out.println("reload()");
							reload();
							System.out.println("after reload()");
							return;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} catch (Exception exc) {
				exc.printStackTrace();
			}
		} else {
			l("bad update");
		}
	}

	/**
	 * Returns false unless a check-active URL is configured and the server's check returns "true".
	 */
	public boolean downloadActive() {
		try {
			l("downloadActive() ");
			if (appInfo.getCheckActive() == null || appInfo.getCheckActive().equals("")) {
				return false;
			}
			String checkActiveUrl = CBData.checkactive() + "/" + h2tool.getKey();
			GetUrl g = new GetUrl(checkActiveUrl);
			g.setToken(checkojb.getToken());
			g.start();
			String result = g.getResult();
			l("check result " + result);
			try {
				if (!result.equals("true")) {
					return false;
				}
			} catch (Exception e) {
			}
			if (g.isBadInternet()) {
				showDialog("bad internet", "Có lỗi");
				return false;
			}
			String urlDownload = appInfo.getDownloadActive() + "/" + h2tool.getKey();
			DownloadData d = new DownloadData(120);
			d.setToken(checkojb.getToken());
			l("downloadActive " + urlDownload);
			d.start(urlDownload);
			l("response code " + d.getCode());
			// Success needs status 200, a non-empty body, and a file length on disk equal to the
			// byte count; the database tool is then reloaded.
			if (d.getCode() == 200) {
				byte[] bytes = d.getBytes();
				long length = bytes.length;
				System.out.println("response bytes.length1 " + length);
				if (length > 0) {
					l("response bytes.length2 " + length);
					FileUtils.writeByteArrayToFile(freeDatabase, bytes);
					long newlength = freeDatabase.length();
					if (newlength == length) {
						l("see " + freeDatabase.getAbsolutePath());
						UpdaterData.h2tool.reload();
						return true;
					} else {
						downloadActive();
					}
				} else {
					System.out.println("cannot download");
					downloadActive();
				}
			} else {
				showDialog("bad internet", "Có lỗi");
			}
			return false;
		} catch (Exception exc) {
			exc.printStackTrace();
			return false;
		}
	}

	/**
	 * Works like downloadActive without the pre-check; it also reloads the UI, and a non-200
	 * response returns false with no dialog.
	 */
	public boolean downloadRefund() {
		try {
			String urlDownload = appInfo.getRefundActive() + "/" + h2tool.getKey();
			l("downloadRefund " + urlDownload);
			DownloadData d = new DownloadData(120);
			d.setToken(checkojb.getToken());
			l("downloadActive " + urlDownload);
			d.start(urlDownload);
			l("response code " + d.getCode());
			if (d.getCode() == 200) {
				byte[] bytes = d.getBytes();
				long length = bytes.length;
				System.out.println("response bytes.length1 " + length);
				if (length > 0) {
					l("response bytes.length2 " + length);
					FileUtils.writeByteArrayToFile(freeDatabase, bytes);
					long newlength = freeDatabase.length();
					if (newlength == length) {
						l("see " + freeDatabase.getAbsolutePath());
						UpdaterData.h2tool.reload();
						reload();
						return true;
					} else {
						downloadRefund();
					}
				} else {
					System.out.println("cannot download");
					downloadRefund();
				}
			} else {
				return false;
			}
			return false;
		} catch (Exception exc) {
			exc.printStackTrace();
			return false;
		}
	}

	/**
	 * Canonical paths remove ".." and links. Adding the separator keeps "/app2" from counting as
	 * inside "/app". A path equal to the base counts as inside, and a resolution error counts as
	 * outside.
	 */
	private static boolean isInside(File base, File file) {
		try {
			String basePath = base.getCanonicalPath();
			String filePath = file.getCanonicalPath();
			return filePath.equals(basePath) || filePath.startsWith(basePath + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * The download URL is looked up by setupversion, saved as db.zip in the temp folder, and the
	 * extraction result is returned.
	 */
	protected boolean downloadSpringDatabase() {
		String name="db.zip";
		String path =tmpdir+ "/"+name;
		downLoadGithubFile(path, downloadMapUrl.get(setupversion));
		return extract(path);
	}
	
	protected static void downLoadGithubFile(String filePath, String file_url) {
		downLoadGithubFile(filePath, file_url, 3);
	}

	/**
	 * Same retry rules as downLoadFile, but with no token, log file or splash text, and a fixed
	 * 120 timeout.
	 */
	private static void downLoadGithubFile(String filePath, String file_url, int tries) {
		if (tries == 0) {
			return;
		}
		try {
			System.out.println("downLoadFile " + file_url);
			File fileDownload = new File(filePath);
			int timeout = 120;
			DownloadData g = new DownloadData(timeout);
			g.start(file_url);
			byte[] bytes = g.getBytes();
			if (bytes != null) {
				int length = bytes.length;
				System.out.println("response bytes.length1 " + length);
				if (length > 0) {
					System.out.println("response bytes.length2 " + bytes.length);
					FileUtils.writeByteArrayToFile(fileDownload, bytes);
					long savefilelength = fileDownload.length();
					System.out.println("see " + fileDownload.getAbsolutePath() + " / " + savefilelength + " bytes");
					if (length != savefilelength) {
						downLoadGithubFile(filePath, file_url, tries - 1);
					}
				} else {
					downLoadGithubFile(filePath, file_url, tries - 1);
				}
			} else {
				downLoadGithubFile(filePath, file_url, tries - 1);
			}
		} catch (Exception exc) {
			exc.printStackTrace();
		}
	}
}
