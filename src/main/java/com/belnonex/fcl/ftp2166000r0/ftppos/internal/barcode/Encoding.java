/*
 * Maps the integer codes 0, 1 and 2 to the Windows-31J (Shift-JIS), UTF-8 and GBK charsets.
 * parseEnum turns a code back into its constant, toInt does the reverse, and getCharset exposes
 * the charset.
 */
package com.belnonex.fcl.ftp2166000r0.ftppos.internal.barcode;

import android.support.annotation.NonNull;

import com.belnonex.fcl.ftp2166000r0.ftppos.PosException;
import com.belnonex.fcl.ftp2166000r0.ftppos.internal.Debug;
import com.belnonex.fcl.ftp2166000r0.ftppos.internal.ErrorCode;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public enum Encoding {

    /**
     * Charset.forName runs when the enum class initializes and throws if the runtime does not
     * support the named charset.
     */
    ShiftJis(0, Charset.forName("Windows-31j")),
    Utf8(1, StandardCharsets.UTF_8),
    Gbk(2, Charset.forName("GBK"));

    private final int code;
    @NonNull
    private final Charset charset;

    Encoding(final int code, @NonNull final Charset charset) {
        this.code = code;
        this.charset = charset;
    }

    @NonNull
    public static Encoding parseEnum(final int code) throws PosException {
        // Linear search over the three constants; an unmatched code goes to Debug.raiseAssertion
        // and then to a PosException if that call returns.
        for (final Encoding entry : Encoding.values()) {
            if (entry.code == code) {
                return entry;
            }
        }
        Debug.raiseAssertion("ここにはこない");
        throw new PosException(ErrorCode.Illegal);
    }

    public int toInt() {
        return code;
    }

    @NonNull
    public Charset getCharset() {
        return charset;
    }
}
