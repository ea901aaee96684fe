/*
 * Fetches one URL on a background thread into the cache directory, writing to a side file first
 * and renaming it only once the copy has finished.
 */
package com.bralevo;

import android.content.Context;
import android.os.AsyncTask;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/** Downloads a URL into the cache dir under its last path segment, leaving no partial file. */
public class DownloadFileAsync extends AsyncTask<String, Void, Boolean> {
	private final File cacheDir;
	private final String url;

	public DownloadFileAsync(Context context, String url) {
		this.cacheDir = context.getCacheDir();
		this.url = url;
	}

	@Override
	protected Boolean doInBackground(String... urls) {
		// The file name is everything after the last slash; a URL with no slash keeps its whole
		// text, since lastIndexOf gives -1 and the substring starts at 0.
		File target = new File(cacheDir, url.substring(url.lastIndexOf("/") + 1));
		File part = new File(cacheDir, target.getName() + ".part");
		try (InputStream in = new URL(url).openStream()) {
			// REPLACE_EXISTING lets a .part file left from an earlier try be overwritten instead
			// of failing.
			Files.copy(in, part.toPath(), StandardCopyOption.REPLACE_EXISTING);
			// The result is renameTo's outcome, so a failed rename also reports false.
			return part.renameTo(target);
		} catch (Exception e) {
			e.printStackTrace();
			// Removes whatever was partly written before reporting failure.
			part.delete();
			return false;
		}
	}
}
