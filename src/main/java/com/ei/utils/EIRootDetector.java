package com.ei.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import com.ei.EIApplication;
import com.ei.roottools.RootTools;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * 
 * Try to detect the security level of the device when it's rooted.
 * 
 *
 */
public final class EIRootDetector {
	/** List of package to detect the root access. */
	private final static String[] ROOT_PACKAGE = new String[]{ "com.noshufou.android.su", "com.thirdparty.superuser", "eu.chainfire.supersu", "com.koushikdutta.superuser", "com.zachspong.temprootremovejb", "com.amphoras.hidemyroot"};
	/** List of superuser filepath to detect the root access. */
	private final static String[] SU_FILEPATH = new String[] { "/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/su", "/system/bin/.ext/.su", "/system/usr/we-need-root/su-backup", "/system/xbin/mu"   }; // directory path for su file for different version of android
	/** List of writable forbidden filepath to detect the root access. */
	private final static String[] NOT_WRITABLE_FOLDER = new String[]{ "/", "system", "/system/bin", "/system/sbin", "/system/xbin", "/vendor/bin", "/sys", "/sbin", "/etc", "/proc", "/dev" };
	/** List of writable and readable forbidden filepath to detect the root access. */
	private final static String[] NOR_WRITABLE_NOR_READABLE_FOLDER = new String[]{ "/data" };
	
	/**
	 * Detect root access
	 * @return a string with "su found here: " path if found, the package name if found or busybox if found or filename of writable folder.
	 */
	public static String detectRoot() {
		// check su access
		for (String path : SU_FILEPATH) { // loop through all possible directories
			File suFile = new File(path);
			if (suFile.exists()) {
				Log.e("su found here: " + path);
				return "su found here: " + path;
			}
		}
		// check RootTools
		if(checkRootTools()){
			return "RootTools -> isRootAvailable";
		}
		// check for packages
		for (String packageName : ROOT_PACKAGE) {
			if (findPackage(EIApplication.getResourcesContext(), packageName)) {
				Log.e("found package: "+packageName);
				return "found package: "+packageName;
			}
		}
		// check for busy box
		if (executeCommand("busybox")) {
			Log.e("busybox found");
			return "busybox found";
		}
		// check writable critical system folder
		for (String path : NOT_WRITABLE_FOLDER) {
			File folder = new File(path);
			if (folder.exists() && folder.canWrite()) {
				Log.e("folder " + path + " is writable");
				return "folder " + path + " is writable";
            }
		}
		// check readable or writable folder not writable and readable
		for (String path : NOR_WRITABLE_NOR_READABLE_FOLDER) {
			File folder = new File(path);
			if (folder.exists() && (folder.canRead() || folder.canWrite())) {
				Log.e("folder " + path + " is readable or writable");
				return "folder " + path + " is readable or writable";
			}
		}
		return null;
	}

	/**
	 * Check root tools with timeout.
	 */
	private static boolean checkRootTools(){
		Callable<Object> myCallable = new Callable<Object>() {

			@Override
			public Object call() {
				return RootTools.isRootAvailable();
			}
		};
		// The check runs on its own thread so it can be abandoned after one second. A timeout, an
		// interruption or an exception all count as not rooted.
		final Future<Object> checker = Executors.newCachedThreadPool().submit(myCallable);
		try {
			// The Object result is unboxed to boolean.
			return (boolean) checker.get(1,TimeUnit.SECONDS);
		} catch (TimeoutException | InterruptedException | ExecutionException e) {
			Log.w(e);
			return false;
		} finally {
			// cancel(true) interrupts the check if it is still running after a timeout.
			checker.cancel(true);
		}
	}

	/**
	 * Execute command.
	 * 
	 * @param shellCommand command to execute
	 * @return true, if it is executed
	 */
	private static boolean executeCommand(String... shellCommand) {
	    Process process = null;
	    try {
	        process = Runtime.getRuntime().exec(shellCommand);
	    } catch (IOException e) {
	        Log.w(e);
	        return false;
	    }
		try {
			// Exit status 0 means the command ran. If the binary is missing, exec throws
			// IOException and false is returned.
			return process.waitFor() == 0;
		} catch (InterruptedException e) {
			return false;
		} finally {
			process.destroy();
		}
	}

	/**
	 * Tries to find the package using the PackageManager given the context and
	 * the package name.
	 * 
	 * @param context
	 *            the context for the app
	 * @param packageName
	 *            the possible string representation of the package
	 * @return true if package is found, false otherwise
	 */
	private static boolean findPackage(Context context, String packageName) {
		try {
			// Flags 0 are used because only the package's presence matters. A missing package
			// throws NameNotFoundException.
			context.getPackageManager().getApplicationInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
