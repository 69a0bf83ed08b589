/*
 * Downloads a JSON list of file entries from the server's setup path and updates the local copies
 * that need it. Each entry is handled only if it ends in clb.jar, its path resolves inside the
 * working directory, and its local length or checksum differs from the listed values. Such an
 * entry is fetched through DownloadData and written to the temp directory, then copied over the
 * local file only when the temp copy's length and checksum match the entry. Any exception ends the
 * loop and skips the final connectivity message.
 */
package com.selranix.shop.gui.update.github;

import com.bean.Fileinfo;
import com.google.gson.reflect.TypeToken;
import com.solratia.client.impl.JsoupRequest;
import com.selranix.shop.gui.update.UpdaterData;
import com.selranix.shop.gui.update.network.DownloadData;

import datetime.CBData;

import java.io.File;
import java.io.IOException;
import java.util.List;

import library.FileUtils;

public class CuulongbaoDepenecies {

	/**
	 * Base URL that both the list and each file are fetched from.
	 */
	protected String url = CBData.server + "/setup/main/";

	public void start() {
		// Fetch the remote file list and refresh the local clb.jar when it differs
		JsoupRequest request = new JsoupRequest();
		try {
			String result = request.get(url + "fileinfo.json", null).text();
			List<Fileinfo> list = UpdaterData.gson.fromJson(result, new TypeToken<List<Fileinfo>>() {
			}.getType());

			for (Fileinfo item : list) {
				if (!accept(item.getFile())) {
					continue;
				}

				File fi = new File(item.getFile());
				// Canonical paths resolve "..", so an entry like "../x/clb.jar" that points
				// outside the working directory is skipped.
				if (!isInside(new File("."), fi)) {
					continue;
				}
				String sum = FileUtils.checksum(fi);
				System.out.println(item.getSum() + "/" + sum);
				// A file is fetched only when its length or its checksum differs from the listed
				// values.
				if (fi.length() == item.getLength() && item.getSum().equals(sum)) {
					continue;
				}

				String fileurl = url
						+ item.getFile().replaceAll(" ", "%20");
				File tmp = new File(UpdaterData.tmpdir + "/" + item.getFile());
				DownloadData g = new DownloadData(120);
				g.start(fileurl);
				byte[] bytes = g.getBytes();
				if (bytes != null) {
					int length = bytes.length;
					System.out.println("response bytes.length1 " + length);
					if (length > 0) {
						System.out.println("response bytes.length2 " + bytes.length);
						org.apache.commons.io.FileUtils.writeByteArrayToFile(tmp, bytes);
						long savefilelength = tmp.length();
						// The temp file replaces the real one only if its size and checksum match,
						// so a truncated or corrupt download leaves the existing file untouched.
						if (savefilelength == length && item.getSum().equals(FileUtils.checksum(tmp))) {
							org.apache.commons.io.FileUtils.copyFile(tmp, fi);
						}
					}

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		System.out.println("Network connectivity has been checked and confirmed.");
	}

	protected boolean accept(String file) {
		return file.endsWith("clb.jar");
	}

	private static boolean isInside(File base, File f) throws IOException {
		String basePath = base.getCanonicalPath();
		String path = f.getCanonicalPath();
		// Appending the separator keeps a sibling such as "/app2" from matching the base "/app".
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		return path.startsWith(prefix);
	}

}
