/*
 * Static one-line factories and wrappers around Android and JDK constructors and two
 * registerReceiver overloads. Each forwards its arguments unchanged and returns what the wrapped
 * call returns, and the noOp methods have empty bodies.
 */
package com.miretro.tuya;

import android.app.Notification;
import android.app.NotificationChannelGroup;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiNetworkSpecifier;
import android.os.Handler;
import android.os.LocaleList;

import androidx.appcompat.app.AppCompatActivity;

import java.nio.file.FileSystemException;
import java.util.Locale;

import javax.net.ssl.SNIHostName;

public final class ApiModelHelper {
    public static Notification.Builder newNotificationBuilder(Context context, String channelId) {
        return new Notification.Builder(context, channelId);
    }

    public static NotificationChannelGroup newNotificationChannelGroup(String id, CharSequence name) {
        return new NotificationChannelGroup(id, name);
    }

    /**
     * Forwards to the flag-taking registerReceiver overload. The returned Intent is what that call
     * returns: a current sticky broadcast matching the filter, or null.
     */
    public static Intent registerReceiver(AppCompatActivity activity, BroadcastReceiver receiver, IntentFilter filter, int flags) {
        return activity.registerReceiver(receiver, filter, flags);
    }

    /**
     * Same as registerReceiver, plus a permission the broadcaster must hold and a Handler whose
     * thread runs onReceive. Both are passed through as given.
     */
    public static Intent registerReceiverWithPermission(
            AppCompatActivity activity, BroadcastReceiver receiver,
            IntentFilter filter, String broadcastPermission,
            Handler scheduler, int flags) {
        return activity.registerReceiver(receiver, filter, broadcastPermission, scheduler, flags);
    }

    public static WifiNetworkSpecifier.Builder newWifiNetworkSpecifierBuilder() {
        return new WifiNetworkSpecifier.Builder();
    }

    /**
     * The array order is kept as priority order. The LocaleList constructor throws for a null
     * entry or a repeated locale.
     */
    public static LocaleList newLocaleList(Locale[] list) {
        return new LocaleList(list);
    }

    public static FileSystemException newFileSystemException(String file) {
        return new FileSystemException(file);
    }

    /**
     * SNIHostName throws NullPointerException for null and IllegalArgumentException for a name
     * that is not a valid host name.
     */
    public static SNIHostName newSNIHostName(String hostName) {
        return new SNIHostName(hostName);
    }
    /**
     * These methods take no arguments and return at once without doing anything.
     */
    public static void noOp() {}
    public static void noOpSecond() {}
    public static void noOpThird() {}
    public static void noOpFourth() {}
    public static void noOpFifth() {}
    public static void noOpSixth() {}

}
