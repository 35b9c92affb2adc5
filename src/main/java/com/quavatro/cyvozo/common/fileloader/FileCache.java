/*
 * Creates the directory from the subclass's getDirPath, along with any missing parent directories,
 * when a cache is constructed.
 */
package com.quavatro.cyvozo.common.fileloader;

import android.content.Context;

import java.io.File;

public abstract class FileCache {
	private File dir;

	public FileCache(Context context) {
		// getDirPath runs before the subclass constructor body, so it cannot rely on the
		// subclass's own instance fields.
		dir = new File(getDirPath());
		if (!dir.exists()) {
			dir.mkdirs();
		}
	}

	/**
	 * 物理存储的路径
	 */
	public abstract String getDirPath();
}
