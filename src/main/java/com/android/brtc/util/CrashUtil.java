/*
 * Installs a process-wide default uncaught-exception handler that writes each crash's stack trace
 * to a log file before passing the crash on. initCrashHandler must run once for any of this to
 * happen. It remembers whatever default handler was installed before it, and after writing the log
 * it forwards the same thread and throwable to that handler, so earlier crash behaviour still
 * runs. Logs go under a crash folder in the app's external files directory, one file per calendar
 * day.
 */
package com.android.brtc.util;

import android.content.Context;

import com.android.brtc.data.ContextConstant;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CrashUtil {

    /**
     * Stays null when no default handler existed at install time; in that case the crash is only
     * written to the file.
     */
    private Thread.UncaughtExceptionHandler oldExceptionHandler;

    public void initCrashHandler() {
        Thread.UncaughtExceptionHandler oldHandler = Thread.getDefaultUncaughtExceptionHandler();
        if (oldHandler != null) {
            oldExceptionHandler = oldHandler;
        }
        Thread.setDefaultUncaughtExceptionHandler(new MUnCaughtExceptionHandler());
    }

    private class MUnCaughtExceptionHandler implements Thread.UncaughtExceptionHandler {

        @Override
        public void uncaughtException(Thread thread, Throwable ex) {
            writeLocal(thread, ex);
        if (oldExceptionHandler != null) {
            oldExceptionHandler.uncaughtException(thread, ex);
            }
        }
    }

    private void writeLocal(Thread thread, Throwable ex) {
        StringWriter writer = new StringWriter();
        PrintWriter pw = new PrintWriter(writer);
        // The top-level trace is printed first, then each cause in the chain is printed again as
        // its own trace, all into the same buffer.
        ex.printStackTrace(pw);
        Throwable cause = ex.getCause();
        while (cause != null) {
            cause.printStackTrace(pw);
            cause = cause.getCause();
        }
        pw.flush();
        pw.close();
        writeFile(writer.toString());
    }

    private void writeFile(String content) {
        String time = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
        File file = getCrashFile(ContextConstant.getContext());
        // The file name comes from the local date in yyyy-MM-dd form, so every crash on the same
        // day goes to the same file.
        String path = file.getAbsolutePath() + File.separator + "crash-" + time + ".log";
        try {
            // The second argument opens the file in append mode, so later crashes on the same day
            // add to the file rather than replace it.
            FileOutputStream fos = new FileOutputStream(path, true);
            fos.write(content.getBytes());
            fos.flush();
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static File getCrashFile(Context context){
        File cacheDir;
        if (FileUtils.isSDMounted()){
            cacheDir = context.getApplicationContext()
                    .getExternalFilesDir(null);
        } else {
            // With a null parent, new File(null, "crash") resolves to the relative path "crash"
            // rather than a folder under app storage.
            cacheDir = null;
        }

        File file = new File(cacheDir, "crash");
        if (!file.exists()){
            file.mkdirs();
        }
        return file;
    }

}
