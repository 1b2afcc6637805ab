/*
 * Holds one shared constant: the 12 by 24 dot character cell size.
 */
package com.belnonex.fcl.ftp2166000r0.ftppos.internal;

import android.support.annotation.NonNull;
import android.util.Size;

final class FontMetrics {
    /** 1文字あたりのセルの大きさ（width * height）。（ドット単位） */
    @NonNull
    static final Size cellSize = new Size(12, 24);
}
