/*
 * Resolves file names inside the session screenshot directory. It first tries to create a .nomedia
 * marker there so media scanners skip the folder, and ignores any failure.
 */
package com.welroro.library.lazyload;

import com.welroro.library.util.FileUtils;

import java.io.File;
import java.io.IOException;

public class FileCache { 
	private File cacheDir = null;

	public FileCache() { 
		cacheDir = new File(FileUtils.sessionScreenshotDir);
		addNoMedia();
	}

	public File getFile(String m_sFileName) { 
		File f = new File(cacheDir, m_sFileName);
		return f;
	}

	private void addNoMedia() {
		File f = new File(cacheDir, ".nomedia");
		try {
			f.createNewFile();
		} catch (IOException e) {
		}
	}
}
