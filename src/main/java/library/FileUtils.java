/*
 * Computes a file's MD5 as 32 lowercase hex digits, returning an empty string when the file cannot
 * be read.
 */
package library;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

import org.apache.commons.codec.digest.DigestUtils;

public class FileUtils {
	public static String checksum(File file) {
		try (InputStream in = Files.newInputStream(file.toPath())) {
			return DigestUtils.md5Hex(in);
		} catch (IOException e) {
			return "";
		}
	}
}
