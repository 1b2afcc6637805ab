package com.belnonex.fcl.ftp2166000r0.ftppos.internal;

import android.support.annotation.NonNull;

import app.usb.printer.NonNullHolder;
import app.usb.printer.PrinterStatus;

import com.belnonex.fcl.ftp2166000r0.ftppos.PosException;

// ステータス情報のプロパティ
public final class StatusProperties implements OutputLog {

    // 初期化
    StatusProperties(@NonNull EventQueueController eventQueue,
                     @NonNull GettableProperty<Integer> stateProperty)
            throws PosException {

        try {
            // Starts from a default PrinterStatus so that status.get() has a value before the
            // first updateStatus.
            status = new NonNullHolder<>(new PrinterStatus());
        } catch (Exception e) {
            Debug.raiseAssertion("SynchronizedObject<>のパラメーターがnull");
            throw new PosException(ErrorCode.Illegal);
        }

        this.eventQueue = eventQueue;
        this.stateProperty = stateProperty;
    }

    private boolean readReceiptEmpty() {
        return status.get().getPaperEmpty();
    }

    /**
     * Journal "empty" is read from the paper-low flag, not the paper-empty flag.
     */
    private boolean readJournalEmpty() {
        return status.get().getPaperLow();
    }

    private boolean readCoverOpen() {
        return status.get().getCoverOpen();
    }

    // ステータスのフラグを読み込み、1,2,3のいずれかに分類する
    private static int classifyStatus(@NonNull PrinterStatus value) {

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
                                            @NonNull GettableProperty<Integer> stateProperty) {
        if (newStatus.getCoverOpen() && !oldStatus.getCoverOpen()) {
            eventQueue.notifyStatusUpdate(11);
        }
        if (!newStatus.getCoverOpen() && oldStatus.getCoverOpen()) {
            eventQueue.notifyStatusUpdate(12);
        }
        if (newStatus.getPaperEmpty() && !oldStatus.getPaperEmpty()) {
            eventQueue.notifyStatusUpdate(24);
        }
        // Event 26 is sent only when both paper-empty and paper-low have cleared and at least one
        // of them was set before.
        if (!newStatus.getPaperEmpty() &&
                !newStatus.getPaperLow() &&
                (oldStatus.getPaperEmpty() || oldStatus.getPaperLow())) {
            eventQueue.notifyStatusUpdate(26);
        }
        if (newStatus.getPaperLow() && !oldStatus.getPaperLow()) {
            eventQueue.notifyStatusUpdate(25);
        }

        notifyPaperChanges(oldStatus, newStatus, eventQueue);

        // Error transition events are sent only while the state property is 1.
        if (stateProperty.getWithoutLog().intValue() == 1) {
            if (!newStatus.hasAnyError() && oldStatus.hasAnyError()) // エラーが解消された
            {
                eventQueue.notifyStatusUpdate(2001);
            } else if (newStatus.hasAnyError() && !oldStatus.hasAnyError()) {
                eventQueue.notifyStatusUpdate(2004);
            }
        }
    }

    private static void notifyPaperChanges(@NonNull PrinterStatus oldStatus,
                                           @NonNull PrinterStatus newStatus,
                                           @NonNull EventQueueController eventQueue) {
        // DirectIO codes 0/1 signal the recoverable flag being set/cleared, and 2/3 signal
        // auto-status being enabled/disabled.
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
        // Notifications compare against the stored status before it is replaced, so this order
        // must stay as it is: setting first would hide every change.
        notifyStatusChanges(status.get(), value, eventQueue, stateProperty);
        status.set(value);
    }

    boolean isReceiptEmpty() {
        return readReceiptEmpty();
    }

    boolean isJournalEmpty() {
        return readJournalEmpty();
    }

    boolean isCoverOpen() {
        return readCoverOpen();
    }

    int computeStateCode() {
        // Result order: 2000 when the state property is not 1, then 2004 when the status class is
        // not 1 or the printer is offline, otherwise 2001.
        if (stateProperty.getWithoutLog().intValue() != 1) {
            // 電源通知が無効のときは2000とする。
            return 2000;
        }
        if (classifyStatus(status.get()) != 1) {
            return 2004;
        }

        if (!online) {
            return 2004;
        }

        return 2001;
    }

    int getStateCode() {
        return computeStateCode();
    }

    void setOnline(boolean value) {
        // When the state property is not 1, the online flag itself is also left unchanged, not
        // just the event.
        if (stateProperty.getWithoutLog().intValue() != 1) {
            return;
        }
        if (online && !value) {
            eventQueue.notifyStatusUpdate(2004); // イベントを生成。
        } else if (!online && value) {
            eventQueue.notifyStatusUpdate(2001); // イベントを生成。
        }
        online = value;
    }

    boolean isOnline() {
        return online;
    }

    boolean isBusy() {
        return status.get().getUnknownFlag();
    }

    /**
     * Queues events for every flag currently set, rather than for changes, so a listener can learn
     * the full present state.
     */
    void reportCurrentStatus() {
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
        if (stateProperty.getWithoutLog().intValue() == 1) {
            // Uses hasAnyError, not classifyStatus, so the result can differ from
            // computeStateCode.
            if (online && !this.status.get().hasAnyError()) {
                eventQueue.queueStatusUpdate(2001);
            } else {
                eventQueue.queueStatusUpdate(2004);
            }
        }
    }

    @Override
    public void outputToLogFile(String title) {
    }

    @NonNull
    private final EventQueueController eventQueue;
    @NonNull
    private final GettableProperty<Integer> stateProperty;
    @NonNull
    private final NonNullHolder<PrinterStatus> status; // SynchronizedObject
    // オンラインの場合はtrue
    private boolean online = true;
}
