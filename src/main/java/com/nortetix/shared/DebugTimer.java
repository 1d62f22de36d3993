package com.nortetix.shared;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Times an action from construction until stop(), and logs how long it took.
 */
public class DebugTimer {
    private static final Logger log = Logger.getLogger(DebugTimer.class.getName());

    private final String description;
    private final long start = System.currentTimeMillis();

    public DebugTimer(String description) {
        this.description = description;
    }

    public void stop() {
        log.log(Level.FINE, description + ": " + (System.currentTimeMillis() - start) + " ms");
    }
}
