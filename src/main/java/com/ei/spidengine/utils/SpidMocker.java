/*
 * Replays a web service response from an XML file in the public Downloads folder instead of
 * calling the network. mockServiceCall puts the service into mock mode, resolves the file, checks
 * that it lies inside Downloads, and parses it as UTF-8. It then notifies observers under the
 * service's class name, and sends any I/O failure to the service's listener.
 */
package com.ei.spidengine.utils;

import android.os.Environment;

import com.ei.spidengine.SpidApplication;
import com.ei.spidengine.webservice.SpidWebservice;
import com.ei.utils.Log;
import com.ei.utils.ObserverService;
import com.ei.webservice.WebService;
import com.ei.webservice.exceptions.ServiceException;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.xml.sax.InputSource;

public class SpidMocker {

	/**
	 * Read a local xml file to populate ws response object.
	 * @param ws
	 * @param filename
	 */
	public static void mockServiceCall(WebService ws, String filename) {
		// The cast expects a SpidWebservice; if this step fails it is only logged and loading
		// still goes on.
		try {
			((SpidWebservice)ws).mockStart();
		} catch (Exception e) {
			Log.e(e);
		}
		SpidApplication.getResourcesContext();
		try {
			Log.w(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString());
			Log.w("Loading "+ Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString() +"/" + filename);
			File baseDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
			File mockFile = new File(baseDir.toString() +"/" + filename);
			// Rejects names such as ../x.xml whose canonical path leaves Downloads.
			if (!isInsideFolder(baseDir, mockFile)) {
				throw new IOException("Mocked file " + filename + " is outside " + baseDir);
			}
        	BufferedInputStream buf = new BufferedInputStream(new FileInputStream(mockFile));
			try {
				InputSource is = new InputSource(buf);

				is.setEncoding("UTF-8");
				ws.parseResponse(is);
				// Observers are notified only after parsing returns without an exception.
				ObserverService.notify(ws.getClass().getName());
			} finally {
				buf.close();
			}
		} catch (IOException e) {
			Log.e(e);
			// Errors are not rethrown; the outside-folder check also ends up here as an
			// IOException.
			ws.getWsListener().onError(new ServiceException(2000, "Fail to retrieve mocked file.\n" + e.getLocalizedMessage(), e), ws);
		}
	}

	private static boolean isInsideFolder(File base, File file) throws IOException {
		String basePath = base.getCanonicalPath();
		String filePath = file.getCanonicalPath();
		// The trailing separator stops a sibling folder from matching. With base /sd/Download the
		// prefix is /sd/Download/, so /sd/Downloads2/x.xml is rejected.
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		return filePath.startsWith(prefix);
	}
}
