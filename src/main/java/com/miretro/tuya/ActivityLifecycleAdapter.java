/*
 * Once registered with an Application, this turns the app-wide activity lifecycle into one
 * repeating signal: each activity resume calls onComplete on the held Completable.
 */
package com.miretro.tuya;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Hands the resume of any activity of the app to the wrapped method; other events are ignored.
 */
public final class ActivityLifecycleAdapter implements Application.ActivityLifecycleCallbacks {
    public final Completable onResumed;

    public ActivityLifecycleAdapter(Completable onResumed) {
        this.onResumed = onResumed;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Runs for every activity of the app and on every resume, so onComplete may fire many
        // times, for example on each return from another screen.
        onResumed.onComplete();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
