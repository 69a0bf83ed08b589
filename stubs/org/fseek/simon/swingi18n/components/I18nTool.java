// Stand-in for the swingi18n library, which no registry serves: translates a key with I18nController's bundle.
package org.fseek.simon.swingi18n.components;

import java.util.ResourceBundle;

import org.fseek.simon.swingi18n.I18nController;

public class I18nTool {
	public static String translate(String key) {
		ResourceBundle bundle = I18nController.bundle;
		return bundle != null && bundle.containsKey(key) ? bundle.getString(key) : key;
	}
}
