// Stand-in for the printer SDK's sleep helper.
package com.zebra.sdk.util.internal;

public class Sleeper {

    private Sleeper() {
    }

    /**
     * Sleeps ms milliseconds; an interrupt ends the sleep early and stays set on the thread.
     */
    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
