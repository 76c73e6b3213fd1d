package com.ei.utils;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.webkit.MimeTypeMap;

import com.ei.EIApplication;

import java.io.File;
import java.util.List;
import java.util.Locale;

/**
 * 
 * All functions to manage files (open it, get mimcetype...).
 * 
 *
 */
public class FileUtils {
	/**
	 * Return mime type of url
	 * @param url
	 * @return mimeType
	 */
	public static String getMimeType(String url) {
		String type = null;
		String extension = MimeTypeMap.getFileExtensionFromUrl(url);
		if (extension != null) {
			type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
		}
		// The result is null when no MIME type is known for the extension.
		return type;
	}

	/**
	 * Open file
	 * @param file to open
	 */
	public static boolean openFile(File file) {
		return openFile(file, FileUtils.getMimeType(file.getPath()));
	}

	/**
	 * Open file
	 * @param file to open
	 * @param mimeType Mime type type
	 */
	public static boolean openFile(File file, String mimeType) {
		// The FileProvider authority is the application package name, so a provider with that
		// authority must be declared for this to resolve.
		Uri fileUri = FileProvider.getUriForFile(
				EIApplication.getResourcesContext(),
				EIApplication.getApplication().getPackageName(),
				file);

		Intent intent = new Intent(Intent.ACTION_VIEW, fileUri);
		intent.setDataAndType(fileUri, mimeType);
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		PackageManager packageManager = EIApplication.getResourcesContext().getPackageManager();
		List<ResolveInfo> list = packageManager.queryIntentActivities(intent,  0);
		// Without a matching activity, startActivity would throw ActivityNotFoundException, so
		// false is returned instead.
		if (list.size() == 0) {
		    return false;
		}
		EIApplication.getApplication().getCurrentActivity().startActivity(intent);
		return true;
	}

	/**
	 * Format a byte count as a human readable string (e.g. "1.5 Ko" or "1.5 KiO").
	 * @param bytes the byte count
	 * @param si true to use 1000 as base, false to use 1024
	 * @return the formatted size
	 */
	public static String humanReadableByteCount(long bytes, boolean si) {
		int unit = si ? 1000 : 1024;
		if (bytes < unit) {
			return bytes + " o";
		}
		// exp is the power of the base. 1536 bytes with base 1024 gives exp 1 and "1.5 Kio", and
		// 1500 with base 1000 gives "1.5 ko".
		int exp = (int) (Math.log(bytes) / Math.log(unit));
		String prefix = (si ? "kMGTPE" : "KMGTPE").charAt(exp - 1) + (si ? "" : "i");
		return String.format(Locale.US, "%.1f %so", bytes / Math.pow(unit, exp), prefix);
	}

	/**
	 * Get the unit to display a byte count, keeping the displayed value at least equal to threshold.
	 * @param bytes the byte count
	 * @param si true to use 1000 as base, false to use 1024
	 * @param threshold minimum value to display in the chosen unit
	 * @return the unit
	 */
	public static String unitFromByteCount(long bytes, boolean si, int threshold) {
		int unit = si ? 1000 : 1024;
		// The count stays in bytes until it reaches unit * threshold. With base 1024 and threshold
		// 10, 5000 bytes stays in "o".
		if (bytes < unit * threshold) {
			return "o";
		}
		int exp = (int) (Math.log(bytes) / Math.log(unit));
		// The unit steps down one power when the value would fall below threshold. With base 1000
		// and threshold 10, 1,500,000 bytes gives 1.5 at exp 2, so it uses "ko".
		if (bytes / Math.pow(unit, exp) < threshold) {
			exp--;
		}
		return (si ? "kMGTPE" : "KMGTPE").charAt(exp - 1) + (si ? "o" : "io");
	}

	/**
	 * Get the value of a byte count in the unit given by unitFromByteCount.
	 * @param bytes the byte count
	 * @param si true to use 1000 as base, false to use 1024
	 * @param threshold minimum value to display in the chosen unit
	 * @return the value in the chosen unit
	 */
	public static int valueFromByteCount(long bytes, boolean si, int threshold) {
		int unit = si ? 1000 : 1024;
		if (bytes < unit * threshold) {
			return (int) bytes;
		}
		int exp = (int) (Math.log(bytes) / Math.log(unit));
		if (bytes / Math.pow(unit, exp) < threshold) {
			exp--;
		}
		// The result uses the same exp as unitFromByteCount. The 1,500,000-byte example gives
		// 1500, and the int cast drops any fraction.
		return (int) (bytes / Math.pow(unit, exp));
	}

	/**
	 * Get the value of a byte count in the unit chosen for a reference byte count.
	 * @param bytes the byte count to convert
	 * @param referenceBytes the byte count used to choose the unit
	 * @param si true to use 1000 as base, false to use 1024
	 * @param threshold minimum value to display in the chosen unit
	 * @return the value in the chosen unit
	 */
	public static int valueFromByteCount(long bytes, long referenceBytes, boolean si, int threshold) {
		int unit = si ? 1000 : 1024;
		if (referenceBytes < unit * threshold) {
			return (int) bytes;
		}
		// The unit is chosen from referenceBytes alone, so several counts share the reference's
		// unit.
		int exp = (int) (Math.log(referenceBytes) / Math.log(unit));
		if (referenceBytes / Math.pow(unit, exp) < threshold) {
			exp--;
		}
		return (int) (bytes / Math.pow(unit, exp));
	}

}
