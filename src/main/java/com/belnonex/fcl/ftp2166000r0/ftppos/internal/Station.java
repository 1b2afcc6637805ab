/*
 * Lists the three print stations, each carrying a short code and a display name read through
 * package-level getters.
 */
package com.belnonex.fcl.ftp2166000r0.ftppos.internal;

import android.support.annotation.NonNull;

public enum Station {
    Receipt("Rec", "Receipt"),
    Journal("Jrn", "Journal"),
    Slip("Slp", "Slip"),
    ;

    Station(@NonNull String code, @NonNull String displayName) {
        this.code = code;
        this.displayName = displayName;
    }

    @NonNull
    String getCode() {
        return code;
    }

    @NonNull
    String getDisplayName() {
        return displayName;
    }

    @NonNull
    private final String code;
    @NonNull
    private final String displayName;
}
