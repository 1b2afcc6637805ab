/*
 * Keeps the latest PrinterStatus and an online flag, and turns changes in them into events on
 * EventQueueController. updateStatus compares the stored status with the incoming one, posts an
 * event for each flag that changed, and only then stores the new status. Power events, the online
 * flag and the state code all depend on the powerNotify property equalling PN_ENABLED.
 * reportCurrentStatus replays the flags that are set now as queued events instead of reacting to
 * changes.
 */
package com.belnonex.fcl.ftp2166000r0.ftppos.internal;

import android.support.annotation.NonNull;

import app.usb.printer.NonNullHolder;
import app.usb.printer.PrinterStatus;

import com.belnonex.fcl.ftp2166000r0.ftppos.PosConst;
import com.belnonex.fcl.ftp2166000r0.ftppos.PosException;

// ステータス情報のプロパティ
public final class StatusProperties implements OutputLog {

    // 初期化
    StatusProperties(@NonNull EventQueueController eventQueue,
                     @NonNull GettableProperty<Integer> powerNotify)
            throws PosException {

        try {
            // Seeds the holder with a fresh PrinterStatus so every reader has a value before the
            // first updateStatus; a failure here raises an assertion and throws Illegal.
            status = new NonNullHolder<>(new PrinterStatus());
        } catch (Exception e) {
            Debug.raiseAssertion("SynchronizedObject<>のパラメーターがnull");
            throw new PosException(ErrorCode.Illegal);
        }

        this.eventQueue = eventQueue;
        this.powerNotify = powerNotify;
    }

    private boolean readReceiptEmpty() {
        return status.get().getPaperEmpty();
    }

    /**
     * Receipt "near end" is read from the paper-low flag.
     */
    private boolean readReceiptNearEnd() {
        return status.get().getPaperLow();
    }

    private boolean readCoverOpen() {
        return status.get().getCoverOpen();
    }

    // ステータスのフラグを読み込み、1,2,3のいずれかに分類する
    private static int classifyStatus(@NonNull PrinterStatus value) {

        // Class 3 takes priority: with the cover open and the printer offline, the result is 3,
        // not 2. Any of the six flags on the next line gives 2, and 1 requires all of them to be
        // clear.
        if (value.getOverheated() || value.getStatusOffline()) {
            return 3;
        }
        if (value.getCoverOpen() || value.getPaperEmpty() || value.getDrawerOpen() || value.getError() || value.getPrinting() || value.getRecoverable()) {
            return 2;
        }

        return 1;
    }

    // 変更通知に関するヘルパーメソッド
    private static void notifyStatusChanges(@NonNull PrinterStatus oldStatus,
                                            @NonNull PrinterStatus newStatus,
                                            @NonNull EventQueueController eventQueue,
                                            @NonNull GettableProperty<Integer> powerNotify) {
        // Events fire only when a flag changes: the cover going from closed to open posts 11, and
        // an unchanged flag posts nothing.
        if (newStatus.getCoverOpen() && !oldStatus.getCoverOpen()) {
            eventQueue.notifyStatusUpdate(11);
        }
        if (!newStatus.getCoverOpen() && oldStatus.getCoverOpen()) {
            eventQueue.notifyStatusUpdate(12);
        }
        if (newStatus.getPaperEmpty() && !oldStatus.getPaperEmpty()) {
            eventQueue.notifyStatusUpdate(24);
        }
        // 26 requires both empty and low to be clear now and at least one of them set before.
        // Going from empty to low without empty posts only 25, since low is still set.
        if (!newStatus.getPaperEmpty() &&
                !newStatus.getPaperLow() &&
                (oldStatus.getPaperEmpty() || oldStatus.getPaperLow())) {
            eventQueue.notifyStatusUpdate(26);
        }
        if (newStatus.getPaperLow() && !oldStatus.getPaperLow()) {
            eventQueue.notifyStatusUpdate(25);
        }

        notifyPaperChanges(oldStatus, newStatus, eventQueue);

        // Error transition events are sent only while power notify is PN_ENABLED.
        if (powerNotify.getWithoutLog() == PosConst.PN_ENABLED) {
            if (!newStatus.hasAnyError() && oldStatus.hasAnyError()) // エラーが解消された
            {
                eventQueue.notifyStatusUpdate(PosConst.SUE_POWER_ONLINE);
            } else if (newStatus.hasAnyError() && !oldStatus.hasAnyError()) {
                eventQueue.notifyStatusUpdate(PosConst.SUE_POWER_OFF_OFFLINE);
            }
        }
    }

    private static void notifyPaperChanges(@NonNull PrinterStatus oldStatus,
                                           @NonNull PrinterStatus newStatus,
                                           @NonNull EventQueueController eventQueue) {
        // Changes in the recoverable and auto-status flags are reported as DirectIO events, ids 0
        // and 1 for recoverable on and off, 2 and 3 for auto-status, each with a null object.
        if (newStatus.getRecoverable() && !oldStatus.getRecoverable()) {
            eventQueue.notifyDirectIO(0, 0, null);
        }
        if (!newStatus.getRecoverable() && oldStatus.getRecoverable()) {
            eventQueue.notifyDirectIO(1, 0, null);
        }
        if (newStatus.getAutoStatusEnabled() && !oldStatus.getAutoStatusEnabled()) {
            eventQueue.notifyDirectIO(2, 0, null);
        }
        if (!newStatus.getAutoStatusEnabled() && oldStatus.getAutoStatusEnabled()) {
            eventQueue.notifyDirectIO(3, 0, null);
        }
    }

    // このメソッド呼び出しにより変更通知が起こる。
    void updateStatus(@NonNull PrinterStatus value) {
        // The stored status must be read before it is replaced; with the order reversed, old and
        // new would match and no event would fire.
        notifyStatusChanges(status.get(), value, eventQueue, powerNotify);
        status.set(value);
    }

    boolean isReceiptEmpty() {
        return readReceiptEmpty();
    }

    boolean isReceiptNearEnd() {
        return readReceiptNearEnd();
    }

    boolean isCoverOpen() {
        return readCoverOpen();
    }

    int computeStateCode() {
        // Result order: PS_UNKNOWN when power notify is not PN_ENABLED, then PS_OFF_OFFLINE when
        // the status class is not 1 or the printer is offline, otherwise PS_ONLINE.
        if (powerNotify.getWithoutLog() != PosConst.PN_ENABLED) {
            // 電源通知が無効のときはPS_UNKNOWNとする。
            return PosConst.PS_UNKNOWN;
        }
        // Class 2, such as paper empty or printing, also counts as off or offline, not only class
        // 3.
        if (classifyStatus(status.get()) != 1) {
            return PosConst.PS_OFF_OFFLINE;
        }

        if (!online) {
            return PosConst.PS_OFF_OFFLINE;
        }

        return PosConst.PS_ONLINE;
    }

    int getStateCode() {
        // Recomputed on every call from the current status, online flag and powerNotify; nothing
        // is cached.
        return computeStateCode();
    }

    void setOnline(boolean value) {
        // When power notify is not PN_ENABLED, the online flag itself is also left unchanged, not
        // just the event.
        if (powerNotify.getWithoutLog() != PosConst.PN_ENABLED) {
            return;
        }
        // Events fire only on a real change, so setting the same value twice posts nothing the
        // second time.
        if (online && !value) {
            eventQueue.notifyStatusUpdate(PosConst.SUE_POWER_OFF_OFFLINE); // イベントを生成。
        } else if (!online && value) {
            eventQueue.notifyStatusUpdate(PosConst.SUE_POWER_ONLINE); // イベントを生成。
        }
        online = value;
    }

    boolean isOnline() {
        return online;
    }

    boolean isBusy() {
        // Busy is read from the status's getUnknownFlag.
        return status.get().getUnknownFlag();
    }

    void reportCurrentStatus() {
        // Uses queue methods instead of notify ones and posts only for flags set now: with the
        // cover open and paper low it queues 11, then 25, while cleared flags post no 12 or 26.
        PrinterStatus status = this.status.get();

        if (status.getCoverOpen()) {
            eventQueue.queueStatusUpdate(11);
        }
        if (status.getPaperEmpty()) {
            eventQueue.queueStatusUpdate(24);
        }
        if (status.getPaperLow()) {
            eventQueue.queueStatusUpdate(25);
        }
        if (status.getRecoverable()) {
            eventQueue.queueDirectIO(0, 0, null);
        }
        if (status.getAutoStatusEnabled()) {
            eventQueue.queueDirectIO(2, 0, null);
        }
        if (powerNotify.getWithoutLog() == PosConst.PN_ENABLED) {
            // Both conditions must hold for SUE_POWER_ONLINE; a printer that is online but in
            // error is reported as SUE_POWER_OFF_OFFLINE.
            if (online && !this.status.get().hasAnyError()) {
                eventQueue.queueStatusUpdate(PosConst.SUE_POWER_ONLINE);
            } else {
                eventQueue.queueStatusUpdate(PosConst.SUE_POWER_OFF_OFFLINE);
            }
        }
    }

    @Override
    public void outputToLogFile(String title) {
    }

    @NonNull
    private final EventQueueController eventQueue;
    @NonNull
    private final GettableProperty<Integer> powerNotify;
    @NonNull
    private final NonNullHolder<PrinterStatus> status; // SynchronizedObject
    // オンラインの場合はtrue
    private boolean online = true;
}
