/*
 * Deletes log/log.txt and log/post.txt, ignoring whether either existed.
 */
package com.solratia.client.impl.cleaner;

import java.io.File;

public class Cleaner {
	public void clean() {
		new File("log/log.txt").delete();
		new File("log/post.txt").delete();
	}
}
