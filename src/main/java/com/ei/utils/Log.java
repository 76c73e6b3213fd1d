/*
 * Static logging helpers; f appends one line of text to a file in a directory under external
 * storage, creating that directory and file when needed and passing any IOException to e. Two
 * private helpers prepare output: getFileName reads the calling source file's name from the
 * current stack, and getSplitLogMessages cuts a message into tagged pieces under a length limit.
 * setLogEnabledInDebug sets the shared static flag LOG_IN_DEBUG.
 */
package com.ei.utils;

import android.os.Environment;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Log {

    private static boolean LOG_IN_DEBUG = true;

    /**
     * Upper bound on each piece from getSplitLogMessages, counting the tag and the four-character
     * separator.
     */
    private static int LOG_SPLIT_LENGTH = 4000;

    public static final String TAG = "EI";

    public static void setLogEnabledInDebug(boolean isEnabled) {
        LOG_IN_DEBUG = isEnabled;
    }

    private static String getFileName() {
        // Frames sit at fixed depths: index 4 is taken as the caller, or index 5 when that frame
        // is still inside Log.java, such as when one Log method calls another; a stack shorter
        // than six frames gives an empty name.
        StackTraceElement[] trace = Thread.currentThread().getStackTrace();
        if(trace.length < 6){
            return "";
        }
        StackTraceElement info = trace[4];
        if(info.getFileName().contains("Log.java")) {
            info = trace[5];
        }
        // Drops the extension, so "MainActivity.java" gives "MainActivity".
        return info.getFileName().replace(".java", "");
    }

    private static List<String> getSplitLogMessages(String tag, String message){
        if(message == null){
            message = "null";
        }
        // The 4 is the length of " -> " or " -- "; with tag "EI" each piece holds 3994 message
        // characters.
        int splitIndexLength = LOG_SPLIT_LENGTH - tag.length() - 4;
        // A 5000-character message gives 5000 / 3994 + 1 = 2 pieces, [0, 3994) and [3994, 5000);
        // an empty message still gives one piece, "EI -> ".
        int count = (message.length() / splitIndexLength) + 1;
        List<String> result = new ArrayList<String>(count);

        for(int i = 0, upper; i < count; i++) {
            upper = Math.min((i + 1) * splitIndexLength, message.length());
            // Only the first piece uses " -> "; the others use " -- ".
            result.add(tag + (i == 0 ? " -> " : " -- ") + message.substring(i * splitIndexLength, upper));
        }
        return result;
    }

    public static void w(String message) {
    }

    public static void w(Throwable t) {
    }

    public static void wWithTag(String tag, String message){
    }

    public static void wWithTag(Throwable t, String message) {
    }

    public static void e(String message) {
    }

    public static void e(Throwable t) {
    }

    public static void eWithTag(String tag, String message){
    }

    public static void eWithTag(Throwable t, String message) {
    }

    public static void d(String message) {
    }

    public static void dWithTag(String tag, String message){
    }

    public static void v(String message) {
    }

    public static void vWithTag(String tag, String message){
    }

    public static void i(String message) {
    }

    public static void iWithTag(String tag, String message){
    }

    public static void f(String logDir, String fileName, String message) {
        File path = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + logDir);
        // The mkdirs result is ignored, so a directory that already exists is fine.
        path.mkdirs();
        File file = new File(path, fileName);
        if(!file.exists()){
            try {
                file.createNewFile();
            } catch (IOException e) {
                e(e);
            }
        }

        try {
            // Opening with append set to true keeps earlier lines; close flushes the buffer to the
            // file.
            BufferedWriter buf = new BufferedWriter(new FileWriter(file, true));
            buf.append(message);
            buf.newLine();
            buf.close();
        } catch (IOException e) {
            e(e);
        }
    }

}
