/*
 * Static logger that prefixes messages with a bracketed tag, filters them by a global minimum
 * level and writes them to Android's Log under one fixed tag. The four convenience methods map to
 * levels 1, 2, 4 and 5; level 3 (info) is reachable only by calling log directly.
 */
package com.miretro.tuya;

import android.util.Log;

public abstract class TuyaLogger {
    private static final String TAG = "TuyaPlugin";

    // 日志级别: 1 verbose, 2 debug, 3 info, 4 warn, 5 error
    public static int minLevel = 3;

    public static void logVerbose(String tag, String message) {
        log(1, tag, message, null);
    }

    public static void logDebug(String tag, String message) {
        log(2, tag, message, null);
    }

    public static void logWarn(String tag, String message) {
        log(4, tag, message, null);
    }

    public static void logError(String tag, String message) {
        log(5, tag, message, null);
    }

    public static void log(int level, String tag, String message, Exception exception) {
        // For example, logDebug passes level 2, and with minLevel 3 it returns here.
        if (level < minLevel) return;
        // An empty tag leaves the message bare, and a null tag throws NullPointerException. With
        // tag "DeviceModule", the message "x" becomes "[ DeviceModule ] x".
        if (!tag.isEmpty()) message = "[ " + tag + " ] " + message;
        switch (level) {
            case 1:
                if (exception == null)
                    Log.v(TAG, message);
                else
                    Log.v(TAG, message, exception);
                break;
            case 2:
                if (exception == null)
                    Log.d(TAG, message);
                else
                    Log.d(TAG, message, exception);
                break;
            case 3:
                if (exception == null)
                    Log.i(TAG, message);
                else
                    Log.i(TAG, message, exception);
                break;
            case 4:
                if (exception == null)
                    Log.w(TAG, message);
                else
                    Log.w(TAG, message, exception);
                break;
            case 5:
                if (exception == null)
                    Log.e(TAG, message);
                else
                    Log.e(TAG, message, exception);
                break;
            // Levels above 5 pass the filter but are dropped here without output.
            default:
                break;
        }
    }
}
