/*
 * Concatenates prefix, code, mid and suffix in that order and logs the result at error level under
 * tag.
 */
package com.miretro.tuya;

public abstract class LogHelper {
    
    public static void logWithTag(String prefix, String code, String mid, String suffix, String tag) {
        TuyaLogger.logError(tag, new StringBuilder(prefix).append(code).append(mid).append(suffix).toString());
    }
}
