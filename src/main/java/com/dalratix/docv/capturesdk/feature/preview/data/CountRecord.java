/*
 * Counts a stream of operations, each marked skipped or not: runs() counts all calls, total() the
 * non-skipped ones, and consecutive() the current streak of non-skipped ones, which any skip
 * resets to zero. count() reports true once the streak has already reached wrap.
 */
package com.dalratix.docv.capturesdk.feature.preview.data;

import com.dalratix.docv.capturesdk.common.logger.AppLogger;

public final class CountRecord {

    private final int wrap;

    public CountRecord(final int wrap) {
        this.wrap = wrap;
    }

    private int totalRuns;
    private int totalCount;
    private int consecutiveCount;
    private boolean lastOpSkipped;

    public final void clear() {
        totalRuns = 0;
        totalCount = 0;
        consecutiveCount = 0;
        lastOpSkipped = false;
    }

    public final int consecutive() {
        return consecutiveCount;
    }

    /**
     * With wrap 2 and three calls of count(false), the streak is 0 and then 1 at the check, so the
     * first two calls return false; the third sees 2 >= 2 and returns true, and later non-skipped
     * calls keep returning true until a skip.
     */
    public final boolean count(boolean isOpSkipped) {
        boolean totalMatches = false;
        totalRuns++;
        if (!isOpSkipped) {
            totalCount++;
            // wrapped only once the streak reached the limit and the previous run was not skipped
            if (consecutiveCount >= wrap && !lastOpSkipped) {
                totalMatches = true;
            }
            consecutiveCount++;
        } else {
            consecutiveCount = 0;
        }
        AppLogger.logDebug(
            "SDLT_CR", "count - " + "marking lastOpSkipped: " + isOpSkipped + ", returning wrapped: " + totalMatches +
                ", consecutiveCount: " + consecutiveCount + ", totalCount: " + totalCount + ", " +
                "totalRuns: " + totalRuns);
        // This is saved only after the check above, so the next call's lastOpSkipped test sees
        // this call's flag; with wrap 0 it keeps the first run after a skip from returning true.
        lastOpSkipped = isOpSkipped;
        return totalMatches;
    }

    public final int runs() {
        return totalRuns;
    }

    public final int total() {
        return totalCount;
    }
}
