/*
 * Keeps an ordered, duplicate-free list of ActivityLifecycleListener objects. In onStart, onStop
 * and onDestroy it calls the matching method on each listener in the order they were added, always
 * after the superclass method has run.
 */
package com.youku.paike.main.space;

import android.os.Bundle;

import com.youku.framework.BaseActivity;

import java.util.ArrayList;

/**
 * An activity that notifies registered listeners when it is started, stopped
 * and destroyed.
 */
public class MonitoredActivity extends BaseActivity {

    private final ArrayList<ActivityLifecycleListener> listeners = new ArrayList<ActivityLifecycleListener>();

    @Override
    public void initView() {
    }
    /**
     * A listener that is already present is ignored, so each one is called at most once per event.
     */
    public final void addLifecycleListener(ActivityLifecycleListener listener) {
        if (listeners.contains(listener)) return;
        listeners.add(listener);
    }

    /**
     * Removing a listener that was never added does nothing.
     */
    public final void removeLifecycleListener(
            ActivityLifecycleListener listener) {
        listeners.remove(listener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        for (ActivityLifecycleListener listener : listeners) {
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        for (ActivityLifecycleListener listener : listeners) {
            listener.onActivityDestroyed();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        for (ActivityLifecycleListener listener : listeners) {
            listener.onActivityStarted();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        for (ActivityLifecycleListener listener : listeners) {
            listener.onActivityStopped();
        }
    }

    /**
     * Told when the monitored activity is started, stopped and destroyed, each time after the
     * activity's own handling.
     */
    public interface ActivityLifecycleListener {
        void onActivityStarted();

        void onActivityStopped();

        void onActivityDestroyed();
    }
}
