/*
 * Maps the integer rotation codes used by the printer API to enum constants, and back again
 * through mIntValue.
 */
package com.belnonex.fcl.ftp2166000r0.ftppos.internal;

import android.support.annotation.NonNull;

public enum Rotation {
    None(1),
    R90(257),
    L90(258),
    UpsideDown(259);
    public final int mIntValue;

    Rotation(int i) {
        mIntValue = i;
    }

    @NonNull
    public static Rotation toRotation(int i) {
        switch (i) {
            case 1: {
                return Rotation.None;
            }
            case 257:
                return Rotation.R90;
            case 258:
                return Rotation.L90;
            case 259:
                return Rotation.UpsideDown;

            // Unknown codes raise an assertion and then fall back to None instead of throwing.
            default:{
                Debug.raiseAssertion("範囲外の値");
                return Rotation.None;
            }
        }


    }
}
