package com.draritia.yb.util;

import android.content.Context;

import java.io.File;

/**
 * The app's folders: a root under the app's external files folder (its internal files folder when
 * there is no external storage), with app and image folders below it.
 */
public class FileHelper {

	private String mRootPath;

	public FileHelper(Context context) {
		File root = context.getExternalFilesDir(null);
		if (root == null) {
			root = context.getFilesDir();
		}
		mRootPath = root.getAbsolutePath();
	}

	public String getAppRootPath() {
		return mRootPath;
	}

	public String getAppPath() {
		return mRootPath + File.separator + "app";
	}

	public String getImagePath() {
		return mRootPath + File.separator + "image";
	}

	/**
	 * Creates the folder and its missing parents; returns whether it exists afterwards.
	 */
	public boolean creatDirByAbsolute(String path) {
		File dir = new File(path);
		return dir.isDirectory() || dir.mkdirs();
	}
}
