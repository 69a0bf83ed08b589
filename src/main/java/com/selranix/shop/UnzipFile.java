/*
 * Extracts a zip archive into a folder, resolving each entry against the folder's canonical path.
 */
package com.selranix.shop;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.io.FileUtils;

public class UnzipFile {
	public static void unzip(String zip, String folder) throws IOException {
		File dir = new File(folder).getCanonicalFile();
		try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
			for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
				File out = new File(dir, entry.getName());
				// An entry is written only if its canonical path lies strictly inside dir; for
				// example "../evil.txt" resolves above it and is skipped with a console note, and
				// an entry resolving to dir itself is skipped too.
				if (!out.getCanonicalPath().startsWith(dir.getPath() + File.separator)) {
					System.out.println("skip " + entry.getName());
				} else if (entry.isDirectory()) {
					out.mkdirs();
				} else {
					// Commons IO creates missing parent folders and leaves the stream open, so the
					// loop can read the next entry.
					FileUtils.copyToFile(in, out);
				}
			}
		}
	}
}
