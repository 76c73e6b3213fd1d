/*
 * Base Application that publishes itself through static getters, tracks a shared "UI blocked"
 * flag, holds the locale and the currently registered activity, and wires up crash reporting. In
 * onCreate, a non-null crash URL from the subclass turns on silent ACRA reporting, sent through
 * OkHttp and tagged with custom data. It also chains an uncaught-exception handler and, if the
 * subclass opts in, starts an ANR watchdog. After that it sets up cookie syncing, caches the
 * locale and empties the download directory. The static getters return null until onCreate has
 * run.
 */
package com.ei;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.webkit.CookieSyncManager;

import com.ei.anr.ANRError;
import com.ei.anr.ANRWatchDog;
import com.ei.controls.activities.EIActivity;
import com.ei.preferences.EIPreferences;
import com.ei.utils.Log;
import com.ei.webservice.WebService;

import java.io.File;
import java.util.Locale;

import okhttp3.OkHttpClient;

import org.acra.ACRA;
import org.acra.ACRAConfiguration;
import org.acra.ReportField;
import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;
import org.acra.collector.CrashReportData;
import org.acra.sender.EIOkHttpPostSender;
import org.acra.sender.ReportSender;
import org.acra.sender.ReportSenderException;
import org.xml.sax.InputSource;

/**
 * Reports are silent (the user is never prompted) and limited to the listed fields; the target URL
 * is set at runtime in onCreate rather than here.
 */
@ReportsCrashes(formKey = "", mode = ReportingInteractionMode.SILENT, customReportContent = {ReportField.ANDROID_VERSION, ReportField.APP_VERSION_CODE, ReportField.APP_VERSION_NAME, ReportField.AVAILABLE_MEM_SIZE, ReportField.BRAND, ReportField.CUSTOM_DATA, ReportField.DEVICE_ID, ReportField.DUMPSYS_MEMINFO, ReportField.FILE_PATH,
        ReportField.INSTALLATION_ID, ReportField.IS_SILENT, ReportField.PACKAGE_NAME, ReportField.PHONE_MODEL, ReportField.PRODUCT, ReportField.REPORT_ID, ReportField.SHARED_PREFERENCES, ReportField.STACK_TRACE, ReportField.THREAD_DETAILS,
        ReportField.TOTAL_MEM_SIZE, ReportField.USER_APP_START_DATE, ReportField.USER_CRASH_DATE})
public abstract class EIApplication extends Application {
    // Assigned in onCreate, so getApplication and getResourcesContext return null if called before
    // the Application is created.
    private static EIApplication eiApplication;
    // The flag and its owner object are static and only ever changed together by blockUI and
    // freeUI.
    private static boolean uiBlocked = false;
    private static Object uiBlockedObject = null;


    public static Context getResourcesContext() {
        return eiApplication;
    }
    public static EIApplication getApplication() {
        return eiApplication;
    }
    
    public static boolean isUiBlocked() {
        return uiBlocked;
    }
    
    public static Object getUiBlockedObject() {
        return uiBlockedObject;
    }
    
    // Records who blocked the UI and sets the flag even when activity is null; in that case only
    // the static state changes and no view is told.
    public static void blockUI(Object blockingEntry, EIActivity activity) {
        uiBlockedObject = blockingEntry;
        uiBlocked = true;
        if (activity != null) {
        	activity.blockUI();
        }
    }
    
    // Does nothing unless a block is active, so repeated calls are harmless; it does not check
    // that the caller is the object that blocked.
    public static void freeUI(EIActivity activity) {
        if (uiBlocked) {
            uiBlockedObject = null;
            uiBlocked = false;
        	if (activity != null) {
        		activity.freeUI();
        	}
        }
    }

    protected EIUncaughtExceptionHandler eiUncaughtExceptionHandler = null;

    private static Locale locale;

    // Returns the system default until onCreate has stored the subclass locale, and also if
    // getApplicationLocale returns null.
    public static final Locale getLocale() {
        if (locale == null) {
            return Locale.getDefault();
        } else {
            return locale;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Stored first so anything called later in onCreate, such as cleanDownloadProviderPath,
        // can use getResourcesContext.
        eiApplication = this;

        // A null crash URL skips every reporting step, including the uncaught handler and the ANR
        // watchdog. A failure anywhere in this block is only logged, so startup continues without
        // reporting.
        if (getLogcrashURL() != null) {
            try {
                ACRAConfiguration config = ACRA.getNewDefaultConfig(this);
                config.setFormUri(getLogcrashURL());
                ACRA.setConfig(config);

                ACRA.init(this);
                // ACRA's own sender needs the Apache HTTP client, which the system no longer has:
                // reports go through the app's OkHttp client, to the crash URL of the moment.
                ACRA.getErrorReporter().setReportSender(new ReportSender() {
                    @Override
                    public void send(CrashReportData report) throws ReportSenderException {
                        // The URL and client are fetched on each send, not captured once.
                        new EIOkHttpPostSender(getLogcrashURL(), getOkHttpClient()).send(report);
                    }
                });
                // Tags every report with the subclass app name, the package name and the device
                // manufacturer.
                ACRA.getErrorReporter().putCustomData("-_APP_NAME_-", "-_" + getLogcrashAppName() + "(" + getPackageName() + ")_-");
                ACRA.getErrorReporter().putCustomData("-_OS_-", "-_AN_-");
                ACRA.getErrorReporter().putCustomData("-_MANUFACTURER_-", "-_" + Build.MANUFACTURER + "_-");
                // Runs after ACRA.init, so the handler built here captures whatever default
                // handler exists at that point and passes each crash on to it.
                Thread.setDefaultUncaughtExceptionHandler(getUncaughtHandler());
                if (reportANRs()) {
                    initANRReporter();
                }
            } catch (Exception e) {
                Log.e("Exception while initializing ACRA.");
                Log.e(e);
            }
        }
        // Runs whether or not crash reporting was set up.
        CookieSyncManager.createInstance(this);

        locale = getApplicationLocale();

        cleanDownloadProviderPath();
    }

    public abstract String getLogcrashUsername();

    public abstract String getLogcrashURL();

    public abstract String getLogcrashAppName();

    protected abstract Locale getApplicationLocale();

    public abstract String getFileDownloadedProviderPath();

    // Deletes each entry directly inside the download directory under the app's files dir. A null
    // path or a missing directory makes it a no-op, and subdirectories are not walked.
    protected void cleanDownloadProviderPath() {
        if (getFileDownloadedProviderPath() == null) {
            return;
        }

        Log.v("clean downloaded files");

        File directory = new File(getResourcesContext().getFilesDir(), getFileDownloadedProviderPath());
        if (directory.isDirectory()) {
            String[] archiveList = directory.list();
            for (int i = 0; i < archiveList.length; i++) {
                new File(directory, archiveList[i]).delete();
            }
        }
    }

    // Builds a throwaway WebService with no base URL and no authentication, only to reuse the
    // OkHttp client it configures.
    public OkHttpClient getOkHttpClient() {
        WebService webService = new WebService(null, null) {
            @Override
            public boolean parseResponse(InputSource responseStream) {
                return false;
            }

            @Override
            protected String getBaseUrl() {
                return null;
            }

            @Override
            public boolean needsAuthentication() {
                return false;
            }
        };

        return webService.getOkhttpClient();
    }

    protected abstract EIPreferences createPreferences();

    protected abstract void cleanCaches();

    // Creates preferences before clearing caches; subclasses decide what each step does.
    public void initSession() {
        createPreferences();
        cleanCaches();
    }

    private EIActivity currentActivity;

    public EIActivity getCurrentActivity() {
        return currentActivity;
    }

    // Only one activity is tracked; a new registration replaces the old one.
    public void registerCurrentActivity(EIActivity activity) {
        currentActivity = activity;
    }

    // Clears the reference only if the given activity is the one registered, so a late call from
    // an older activity does not drop a newer one.
    public void unregisterCurrentActivity(EIActivity activity) {
        if (currentActivity == activity) {
            currentActivity = null;
        }
    }

    // Adds a description of the throwable to the ACRA custom data, then delegates to the handler
    // captured at construction, then removes that entry again.
    protected class EIUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {
        private final Thread.UncaughtExceptionHandler defaultUEH;

        public EIUncaughtExceptionHandler() {
            // Captures the default handler at construction time, so an instance built after it is
            // itself installed would delegate to itself.
            this.defaultUEH = Thread.getDefaultUncaughtExceptionHandler();
        }

        @Override
        public void uncaughtException(Thread t, Throwable e) {
            try {
                Log.e(e);
                ACRA.getErrorReporter().putCustomData("-_DESCRIPTION_-", "-_" + e.getClass().getCanonicalName() + " : " + e.getMessage() + "_-");
                defaultUEH.uncaughtException(t, e);
                ACRA.getErrorReporter().removeCustomData("-_DESCRIPTION_-");
            } catch (Exception ex) {
                Log.e("Unable to send crash");
                Log.e(ex);
            }
        }
    }

    // Lazily creates one handler and reuses it on later calls.
    protected EIUncaughtExceptionHandler getUncaughtHandler() {
        if (this.eiUncaughtExceptionHandler == null) {
            this.eiUncaughtExceptionHandler = new EIUncaughtExceptionHandler();
        }

        return this.eiUncaughtExceptionHandler;
    }

    // Off by default; subclasses override to start the watchdog in onCreate.
    protected boolean reportANRs() {
        return false;
    }

    // Each detected ANR is logged and sent as a silent ACRA report, with the error message set as
    // a temporary description entry.
    protected void initANRReporter() {
        new ANRWatchDog().setANRListener(new ANRWatchDog.ANRListener() {
            @Override
            public void onAppNotResponding(ANRError error) {
                Log.e("ANR: send ANR report");
                ACRA.getErrorReporter().putCustomData("-_DESCRIPTION_-", "-_" + error.getMessage() + "_-");
                ACRA.getErrorReporter().handleSilentException(error);
                ACRA.getErrorReporter().removeCustomData("-_DESCRIPTION_-");
            }
        }).start();
    }
}
