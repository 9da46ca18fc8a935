/* Stand-in for New Relic's android-agent (not served here): the interface its build step adds to traced activities. */
package com.newrelic.agent.android.api.v2;

import com.newrelic.agent.android.tracing.Trace;

public interface TraceFieldInterface {
    void _nr_setTrace(Trace trace);
}
