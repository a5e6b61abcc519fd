package com.wellaren.helper;

import android.util.Log;

/** Logs exceptions that the app survives. */
public final class ExceptionLogger {
    private ExceptionLogger() {
    }

    public static void log(Throwable e) {
        Log.e("ExceptionLogger", String.valueOf(e.getMessage()), e);
    }
}
