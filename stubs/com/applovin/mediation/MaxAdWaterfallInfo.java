// Stand-in for the AppLovin MAX SDK's waterfall info (see README).
package com.applovin.mediation;

/**
 * Holds only a test name; the SDK's waterfall info also gives network responses and latency.
 */
public class MaxAdWaterfallInfo {
    private final String testName;

    public MaxAdWaterfallInfo(String testName) {
        this.testName = testName;
    }

    public String getTestName() {
        return testName;
    }
}
