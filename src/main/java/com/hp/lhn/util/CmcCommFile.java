/*
 * Appends messages and stack traces to one fixed log file through a single shared instance; each
 * write opens the file for appending and closes it again, and the synchronized methods keep writes
 * through that instance from interleaving.
 */
package com.hp.lhn.util;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * The back end's log file.
 */
public class CmcCommFile {

    public static final String LOG_FILE = "/tmp/cmccomm.log";

    private static final CmcCommFile instance = new CmcCommFile();

    public static CmcCommFile get() {
        return instance;
    }

    public synchronized void writeThrowable(Throwable throwable) {
        PrintWriter out = open();
        if (out != null) {
            throwable.printStackTrace(out);
            out.close();
        }
    }

    public synchronized void writeStringWithNewLine(String str, Throwable throwable) {
        PrintWriter out = open();
        if (out != null) {
            out.println(str);
            out.close();
        }
        // The trace is written through a second open after the message's writer is closed; the
        // lock is reentrant, so this nested synchronized call goes ahead.
        if (throwable != null) {
            writeThrowable(throwable);
        }
    }

    // Opens the log file for appending; returns null if it can't be written
    private PrintWriter open() {
        try {
            return new PrintWriter(new FileWriter(LOG_FILE, true));
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
