/*
 * Counter for output ids: lastId starts at 1 and is pre-incremented, so ids run 2 to 99999; at
 * 99999 it resets, so the next id is 2.
 */
package com.belnonex.fcl.ftp2166000r0.ftppos.internal;

public final class OutputIdController {
    private final int minId = 1;
    private final int maxId = 99999;
    private int lastId = 1;

    public int getNextOutputId() {
        synchronized (OutputIdController.this) {
            if (lastId >= maxId) {
                lastId = minId;
            }
            return ++lastId;
        }
    }

    public int getLastOutputId() {
        synchronized (OutputIdController.this) {
            return lastId;
        }
    }
}
