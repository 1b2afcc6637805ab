/*
 * Error event that keeps its codes and an ErrorStateResponder, so updateToErrorState can push
 * those codes to the responder later.
 */
package com.belnonex.fcl.ftp2166000r0.ftppos.internal;

import android.support.annotation.NonNull;

import app.usb.printer.PrinterErrorCode;
import app.usb.printer.PrinterStatus;

import com.belnonex.fcl.ftp2166000r0.ftppos.events.ErrorEvent;

/**
 * ライブラリ実装側でのエラー生成.
 */
public final class InternalErrorEvent extends ErrorEvent {
    @NonNull
    private final ErrorStateResponder responder;

    @NonNull
    private final PrinterErrorCode errorCode;
    @NonNull
    private final PrinterStatus errorCodeExtended;

    /**
     * Set once by setFired, e.g. from EventQueueController when it drops a queued error.
     */
    private boolean fired = false;

    InternalErrorEvent(@NonNull final Object printer, @NonNull final PrinterErrorCode errorCode,
                       @NonNull final PrinterStatus errorCodeExtended, @NonNull final ErrorStateResponder responder) {
        super(printer, errorCode, errorCodeExtended);
        this.responder = responder;
        this.errorCode = errorCode;
        this.errorCodeExtended = errorCodeExtended;
    }

    public void updateToErrorState() {
        this.responder.updateStatus(errorCode, errorCodeExtended);
    }

    /**
     * A second call reaches an assertion whose body is empty, so fired simply stays true.
     */
    public void setFired() {
        if (fired) {
            Debug.raiseAssertion("2回セットされた");
        }
        fired = true;
    }

    /**
     * Returns the fired flag: false until setFired runs, true afterwards.
     */
    boolean assignSequenceNumber() {
        return fired;
    }
}
