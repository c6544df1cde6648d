// Stand-in for Bugly upgrade (Beta): a check never finds a newer version, so there is no upgrade info.
package com.tencent.bugly.beta;

public final class Beta {
    private static long lastCheckTime;

    private Beta() {
    }

    /** Checks for an upgrade: none is ever available. */
    public static synchronized void checkUpgrade() {
        lastCheckTime = System.currentTimeMillis();
    }

    /** The newer version found by the last check; always null here. */
    public static Object getUpgradeInfo() {
        return null;
    }

    public static synchronized long getLastCheckTime() {
        return lastCheckTime;
    }
}
