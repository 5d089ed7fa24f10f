package com.Galrator.AsrService;

import android.util.Log;

/**
 * MyLogger implements a trivial logger.
 */
public class MyLogger {

    /**
     * Tag used only by the one-argument WriteLog.
     */
    private static final String LOGTAG = "MyLogger";

    /**
     * Constructor. The argument is ignored.
     * @param szLogFile Unused.
     */
    public MyLogger(String szLogFile) {
    }

    /**
     * Release.
     * Does nothing.
     */
    public void Release() {
    }

    /**
     * WriteLog.
     * Write a message to the Android log with the given tag.
     * @param szLogTag Tag.
     * @param szMessage Message.
     */
    public void WriteLog(String szLogTag, String szMessage) {
        // Writes at info level with the caller's tag. Nothing is written to a file; the path
        // passed to the constructor is ignored.
        Log.i(szLogTag, szMessage);
    }

    /**
     * WriteLog.
     * Write a message to the Android log with this logger's tag.
     * @param szMessage Message.
     */
    public void WriteLog(String szMessage) {
        Log.i(LOGTAG, szMessage);
    }
}
