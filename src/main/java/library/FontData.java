package library;

import java.awt.Font;

/**
 * Shared default button font: sans serif, plain, 14 point.
 */
public class FontData {
	public static Font font = new Font(Font.SANS_SERIF, Font.PLAIN, 14);
}
