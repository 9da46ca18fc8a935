/*
 * Stand-in for New Relic's android-agent (not served here) under the short name the capture SDK's
 * BaseActivity calls: its ApplicationStateMonitor, getInstance() as i(), activityStarted() as e() and
 * activityStopped() as f(). Plain: it only counts the activities started and not yet stopped; no
 * agent runs and nothing is reported.
 */
package com.newrelic.agent.android.background;

public final class c {
    private static final c instance = new c();
    private int started;

    public static c i() {
        return instance;
    }

    public synchronized void e() {
        started++;
    }

    public synchronized void f() {
        if (started > 0) started--;
    }
}
