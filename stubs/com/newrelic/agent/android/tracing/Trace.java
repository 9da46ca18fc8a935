/* Stand-in for New Relic's android-agent (not served here): a trace handed to a traced activity; nothing records one. */
package com.newrelic.agent.android.tracing;

public class Trace {
}
