// Stand-in for the swingi18n library, which no registry serves: holds the program's resource bundle.
package org.fseek.simon.swingi18n;

import java.util.Locale;
import java.util.ResourceBundle;

public class I18nController {
	private static String baseName;
	public static ResourceBundle bundle;

	public static void init(String name) {
		baseName = name;
		setLocale(new Locale("vi"));
	}

	public static void setLocale(Locale locale) {
		bundle = ResourceBundle.getBundle(baseName, locale, ResourceBundle.Control.getNoFallbackControl(ResourceBundle.Control.FORMAT_PROPERTIES));
	}
}
