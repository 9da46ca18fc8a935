package com.dalratix.docv.capturesdk.feature.base.presentation.ui;

import androidx.appcompat.app.AppCompatActivity;

import com.newrelic.agent.android.api.v2.TraceFieldInterface;
import com.newrelic.agent.android.tracing.Trace;

/**
 * Base for SDK activities. It tells New Relic's ApplicationStateMonitor activityStarted() after
 * super.onStart and activityStopped() after super.onStop, so the two calls stay paired.
 */
public abstract class BaseActivity extends AppCompatActivity implements TraceFieldInterface {

    public Trace _nr_trace;

    @Override
    public void _nr_setTrace(Trace trace) {
        try {
            this._nr_trace = trace;
        } catch (Exception e) {
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        com.newrelic.agent.android.background.ApplicationStateMonitor.getInstance().activityStarted();
    }

    @Override
    protected void onStop() {
        super.onStop();
        com.newrelic.agent.android.background.ApplicationStateMonitor.getInstance().activityStopped();
    }
}
