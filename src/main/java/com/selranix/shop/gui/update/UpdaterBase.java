/*
 * Updater layer adding clean, which quietly deletes the tmp download folder and everything in it.
 */
package com.selranix.shop.gui.update;

import java.io.File;

import javax.swing.JFrame;

import org.apache.commons.io.FileUtils;

public abstract class UpdaterBase extends UpdaterMethodCheckData {
	protected UpdaterBase(JFrame f) {
		super(f);
	}

	public void clean() {
		FileUtils.deleteQuietly(new File(tmpdir));
	}
}
