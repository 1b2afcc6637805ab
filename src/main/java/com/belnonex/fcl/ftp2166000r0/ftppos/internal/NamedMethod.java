/*
 * Base for printer methods; it keeps the name passed at construction for subclasses.
 */
package com.belnonex.fcl.ftp2166000r0.ftppos.internal;

import android.support.annotation.NonNull;

abstract class NamedMethod {
    @NonNull
    protected final String name;

    /**
     * コンストラクタ。
     *
     * @param name メソッド名。
     */
    NamedMethod(@NonNull String name) {
        this.name = name;
    }
}
