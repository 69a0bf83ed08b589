/*
 * Appends one line to a UTF-8 log file, creating the file as needed.
 */
package library;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class LogV2 {
	public static void append(String file, String text) {
		try {
			// Fully qualified because this package has its own FileUtils class.
			org.apache.commons.io.FileUtils.writeStringToFile(new File(file), text + System.lineSeparator(), StandardCharsets.UTF_8, true);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
