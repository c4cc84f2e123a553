package net.VelneNex.videodownloader;

import android.content.Context;

import java.io.File;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

	// One file per thumbnail URL in the app's cache directory
	public class FileCache {

		private File cacheDir;

		public FileCache(Context context) {
			cacheDir = context.getCacheDir();
		}

		public File getFile(String url) {
			return new File(cacheDir, URLEncoder.encode(url, StandardCharsets.UTF_8));
		}
	}
