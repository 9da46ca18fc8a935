/*
 * Stand-in for New Relic's android-agent (not served here): its ApplicationStateMonitor, which the capture
 * SDK's BaseActivity tells when an activity starts and stops. Plain: it only counts the activities started
 * and not yet stopped; no agent runs and nothing is reported.
 */
package com.newrelic.agent.android.background;

public final class ApplicationStateMonitor {
    private static final ApplicationStateMonitor instance = new ApplicationStateMonitor();
    private int started;

    public static ApplicationStateMonitor getInstance() {
        return instance;
    }

    public synchronized void activityStarted() {
        started++;
    }

    public synchronized void activityStopped() {
        if (started > 0) started--;
    }
}
