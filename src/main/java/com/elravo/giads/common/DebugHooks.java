package com.elravo.giads.common;

import java.util.EnumSet;
import java.util.Set;

/**
 * Test scenarios that make the auctions or the in-house player fail on purpose. None is active
 * unless SetScenario turns it on.
 */
public class DebugHooks {
    public enum DebugScenario {
        AUCTION_FAIL_TIMEOUT,
        FAIL_VIDEO_PLAY
    }

    private static final Set<DebugScenario> active = EnumSet.noneOf(DebugScenario.class);

    public static synchronized void SetScenario(DebugScenario scenario, boolean enabled) {
        if (enabled)
            active.add(scenario);
        else
            active.remove(scenario);
    }

    /**
     * Throws while the scenario is active.
     */
    public static synchronized void checkScenario(DebugScenario scenario) throws Exception {
        if (active.contains(scenario))
            throw new Exception("Debug scenario: " + scenario);
    }

    public static void trigger(DebugScenario scenario) throws Exception {
        checkScenario(scenario);
    }
}
