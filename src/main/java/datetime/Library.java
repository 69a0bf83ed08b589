/*
 * Writes text to a file as UTF-8, replacing its content and creating parent folders; errors are
 * only printed.
 */
package datetime;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.FileUtils;

public class Library {
	public static void writeTextFile(String text, String path) {
		try {
			FileUtils.writeStringToFile(new File(path), text, StandardCharsets.UTF_8);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
