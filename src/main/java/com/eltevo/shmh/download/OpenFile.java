/*
 * Maps a file's lowercase extension to a MIME type. For a known extension it builds a view intent
 * whose data is a content URI from the FileProvider named by Downloader.AUTHORITY.
 */
package com.eltevo.shmh.download;

import android.content.Intent;
import android.support.v4.content.FileProvider;

import com.eltevo.context.AppContext;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Builds the intent that opens a downloaded file in another app, chosen by the file's extension; the
 * app reads it through the app's FileProvider.
 */
public class OpenFile {
	/**
	 * Filled once in the static block; its keys are lowercase extensions without the dot.
	 */
	private static final Map<String, String> TYPES = new HashMap<String, String>();

	static {
		String[][] types = { { "txt", "text/plain" }, { "htm", "text/html" }, { "html", "text/html" },
				{ "pdf", "application/pdf" }, { "doc", "application/msword" },
				{ "docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document" },
				{ "xls", "application/vnd.ms-excel" },
				{ "xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet" },
				{ "ppt", "application/vnd.ms-powerpoint" },
				{ "pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation" },
				{ "chm", "application/x-chm" }, { "zip", "application/zip" }, { "rar", "application/x-rar-compressed" },
				{ "apk", "application/vnd.android.package-archive" }, { "jpg", "image/*" }, { "jpeg", "image/*" },
				{ "png", "image/*" }, { "gif", "image/*" }, { "bmp", "image/*" }, { "mp3", "audio/*" },
				{ "wav", "audio/*" }, { "amr", "audio/*" }, { "mp4", "video/*" }, { "3gp", "video/*" } };
		for (String[] t : types) {
			TYPES.put(t[0], t[1]);
		}
	}

	/**
	 * An ACTION_VIEW intent for the file, or null when its extension is not known.
	 */
	public static Intent openFile(String filePath) {
		File file = new File(filePath);
		String name = file.getName();
		// Example: Report.PDF gives pdf and so application/pdf. A name without a dot makes
		// lastIndexOf return -1, so the whole name becomes the key, which matches no entry unless
		// it equals an extension.
		String type = TYPES.get(name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.US));
		if (type == null) {
			return null;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		// getUriForFile throws IllegalArgumentException when the file lies outside the paths set
		// up for that authority.
		intent.setDataAndType(FileProvider.getUriForFile(AppContext.getInstance(), Downloader.AUTHORITY, file), type);
		return intent;
	}
}
