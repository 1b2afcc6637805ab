/*
 * Drives a printer connection with two worker threads around a shared send queue. send enqueues
 * SendingTokens, and the send thread passes them to the PrinterClient one at a time. The receive
 * thread polls the device status and feeds it to StatusProperties and the error responder. A
 * synchronous caller waits until sending ends and then turns the result recorded on its
 * ErrorCodeHolder into a PosException. An async caller gets an output ID, and completion or error
 * events arrive through the event queue. startThreads must run once after construction. release
 * stops both loops, closes the device and clears the queues.
 */
package com.belnonex.fcl.ftp2166000r0.ftppos.internal;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import app.usb.printer.ConnectionState;
import app.usb.printer.ConnectionType2;
import app.usb.printer.PrinterClient;
import app.usb.printer.PrinterErrorCode;
import app.usb.printer.PrinterException;
import app.usb.printer.PrinterStatus;
import com.belnonex.fcl.ftp2166000r0.ftppos.ConnectionType;
import com.belnonex.fcl.ftp2166000r0.ftppos.PosConst;
import com.belnonex.fcl.ftp2166000r0.ftppos.PosException;
import com.belnonex.fcl.ftp2166000r0.ftppos.PosPrinter;
import com.belnonex.fcl.ftp2166000r0.ftppos.PrinterConfiguration;

import java.util.Objects;

final class PrinterController {

    /**
     * The pause between send-queue polls. It is also used while send waits and while an error
     * event waits for its turn.
     */
    private static final int SEND_POLL_MS = 50;

    /**
     * The pause before each status poll on the receive thread.
     */
    private static final int RECEIVE_POLL_MS = 100;

    @NonNull
    private final EventQueueController eventQueue;

    @NonNull
    private final SendQueueController sendQueue = new SendQueueController();

    @NonNull
    private final PrinterConfiguration configuration;

    @NonNull
    final StatusProperties status;

    /**
     * Shared with the owner. send sets S_BUSY, and the send thread sets S_IDLE and S_ERROR.
     */
    @NonNull
    final SimpleProperty<Integer> state;

    @NonNull
    private final ErrorStateResponder statusReporter;

    @NonNull
    private final PrinterClient device;

    /**
     * Written by callers and worker threads without synchronisation; volatile, so the threads see
     * the change on their next loop pass.
     */
    private volatile boolean stopped = false;
    /**
     * Both runnables are created during field initialization, before device is assigned. This
     * works because they read the fields only when they run, after startThreads.
     */
    @NonNull
    private final Thread sendThread = new Thread(createSendRunnable());

    @NonNull
    private final Thread receiveThread = new Thread(createReceiveRunnable());

    /**
     * カット後の処理命令の送信が必要なときtrue.
     */
    private boolean initPending = true;

    /**
     * idle状態になったことを通知する制御.
     */
    @NonNull
    private final FlagWhenIdle idleFlag;

    /**
     * 出力IDを管理する要素.
     */
    @NonNull
    private final OutputIdController outputIds = new OutputIdController();

    /**
     * The device is opened first. A PrinterException becomes NoHardware. A connection type other
     * than USB or Bluetooth Classic fails with Illegal before any device is built.
     */
    PrinterController(@NonNull PrinterConfiguration configuration, @NonNull EventCallbacks callbacks,
            @Nullable Context context, @NonNull PosPrinter printer, @NonNull GettableProperty<Boolean> deviceEnabled,
            @NonNull GettableProperty<Integer> powerNotify, @NonNull SimpleProperty<Integer> state,
            @NonNull GettableProperty<Boolean> freezeEvents) throws PosException {

        try {
            device = new PrinterClient(configuration.getPrinterSpecification(), toDeviceType(configuration.getConnectionType()),
                    configuration.getDeviceName(), buildQualityCommand(configuration), context);
        } catch (PrinterException e) {
            throw new PosException(ErrorCode.NoHardware);
        }

        this.configuration = configuration;
        // The event queue must exist before StatusProperties and FlagWhenIdle, because both take
        // it.
        eventQueue = new EventQueueController(callbacks, deviceEnabled, printer, freezeEvents);
        status = new StatusProperties(eventQueue, powerNotify);
        statusReporter = new ErrorStateResponder();
        this.state = state;
        idleFlag = new FlagWhenIdle(eventQueue, state);
    }

    @NonNull
    private Runnable createSendRunnable() {
        return new Runnable() {
            @Override
            public void run() {
                while (!stopped) {
                    // 切断されているなら少し待つ
                    if (device.getState() == ConnectionState.Disconnected) {
                        // After a disconnect the thread waits one second but still goes on to take
                        // a token.
                        Utility.sleepMillis(1000);
                    }

                    SendingToken token = sendQueue.getNextToken();

                    // 送るものがない
                    if (token == null) {
                        // The state is set to S_IDLE whenever the queue is empty.
                        state.setWithoutLog(PosConst.S_IDLE);
                        // This is the only place where a pending idle notice is fired: whenever
                        // the send thread finds the queue empty.
                        idleFlag.fireIfPending();
                        Utility.sleepMillis(SEND_POLL_MS);
                        continue;
                    }

                    try {
                        sendToken(token);
                    } catch (PrinterException e) {
                        // 本来ここには来ないはず
                        handleFatalError();
                    }

                    // The token is removed after every pass: after success, after a recorded
                    // failure, after a fatal error, and after an early return on stop.
                    sendQueue.removeCurrentToken();
                }

                logMessage("送信スレッド終了");
            }
        };
    }

    /**
     * Sends one token and records the result on its callback. An async token can loop back and
     * send again when the error event answers ER_RETRY. Errors that should not occur are rethrown.
     */
    private void sendToken(@NonNull SendingToken token) throws PrinterException {
        boolean retry = false;

        do {
            try {
                // 送信する
                sendPrepareCommand(token);
                // Any prepare command has already been sent, so it reaches the device ahead of the
                // token data.
                device.send(token.getData());
                token.getCallback().setError(ErrorCode.Success, ErrorCodeExtended.None);

                // そのコマンドにカットコマンドが含まれているならカット後の処理命令が必要.
                if (hasCutToken(token)) {
                    // Lets the next sendPrepareCommand send its command again.
                    initPending = true;
                }

                // 非同期出力なら出力完了を通知する
                if (token.isFinished()) {
                    // isFinished is true for tokens created with async set. A synchronous caller
                    // learns of the end from the queue state instead.
                    eventQueue.notifyOutputComplete(token.getOutputId());
                }

                // 送信完了後のステータスチェック
                PrinterStatus status = device.getStatus();
                statusReporter.updateStatus(PrinterErrorCode.None, status);
            } catch (PrinterException e) {
                PrinterStatus status;  // 送信後のステータス後で使うので控えておく

                // 致命的なエラーかチェック
                switch (e.getErrorCode()) {
                    // These codes mean setup errors or no error at all. They are rethrown to the
                    // send thread, which treats them as fatal.
                    case IllegalParameter:
                    case NotFoundDevice:
                    case NoPermissionOrNotSupported:
                    case FailedConnectingPrinter:
                    case None:
                        Debug.raiseAssertion("想定外のエラー");
                        throw e;  // つまりここには来ないはず
                }

                // The status carried by the exception is used if there is one. Otherwise the
                // device is queried again.
                if (e.getStatus() != null) {
                    status = e.getStatus();
                } else {
                    status = device.getStatus();
                }

                // 非同期出力なら失敗イベントを発生させる
                if (token.isFinished()) {
                    // On an async failure all pending tokens time out and the state becomes S_ERROR
                    // until the error event is answered.
                    sendQueue.timeoutAllTokens();
                    state.setWithoutLog(PosConst.S_ERROR);

                    // イベントキューの準備をする
                    InternalErrorEvent event = eventQueue.createInternalError(e.getErrorCode(), status, statusReporter);

                    // イベントの順番が来るまで待つ
                    while (!event.assignSequenceNumber()) {
                        // Stopping while waiting returns without recording any result on the
                        // callback.
                        if (stopped) {
                            return;
                        }
                        Utility.sleepMillis(SEND_POLL_MS);
                    }

                    // エラー応答がER_RETRYならリトライ
                    if (event.getErrorResponse() == PosConst.ER_RETRY) {
                        // In a do-while, continue jumps straight to the retry test. The reset
                        // below is skipped, so the same token is prepared and sent again.
                        retry = true;
                        continue;
                    }

                    // Any other answer puts the state back to idle, and the failure is recorded
                    // below.
                    state.setWithoutLog(PosConst.S_IDLE);
                }

                // 送信失敗例外を登録
                token.getCallback().setErrorFromResponse(e, status);
            }

            // Reached after a success or a recorded failure, which ends the loop.
            retry = false;

        } while (retry);
    }

    @NonNull
    private Runnable createReceiveRunnable() {
        return new Runnable() {
            @Override
            public void run() {
                while (!stopped) {
                    // 受信間隔
                    Utility.sleepMillis(RECEIVE_POLL_MS);

                    // 切断された
                    if (device.getState() == ConnectionState.Disconnected) {
                        logMessage("切断された");
                        status.setOnline(false);
                        Utility.sleepMillis(1000);
                        continue;
                    }

                    // ステータス取得
                    PrinterStatus newStatus = device.getStatus();
                    // Status is published even when an error is present. Only the responder update
                    // below is skipped.
                    status.updateStatus(newStatus);

                    // エラー中またはタイムアウト中なら通知しない.
                    if (newStatus.hasAnyError() || statusReporter.isTimeout()) {
                        continue;
                    }

                    statusReporter.updateStatus(PrinterErrorCode.None, newStatus);
                }

                logMessage("受信スレッド終了");
            }
        };
    }

    /**
     * Turns the recorded result into control flow. A missing code raises an assertion and counts
     * as Failure. Success returns normally. Any other code is thrown together with its extended
     * code.
     */
    private static void checkResult(@NonNull ErrorCodeHolder callback) throws PosException {
        // 想定外
        if (callback.getErrorCode() == null || callback.getErrorCodeExtended() == null) {
            Debug.raiseAssertion("送信結果が記録されていない");
            callback.setError(ErrorCode.Failure, ErrorCodeExtended.None);
        }

        if (callback.getErrorCode() == ErrorCode.Success) {
            return;
        }

        throw new PosException(callback.getErrorCode(), Objects.requireNonNull(callback.getErrorCodeExtended()));
    }

    /**
     * The receive thread reads the same flag, so both loops end after their current pass.
     */
    private void handleFatalError() {
        // 致命的なエラーが起きたら送信停止
        stopped = true;

        // 致命的なエラーが起きた時点で接続切断扱い
        status.setOnline(false);

        // すべてのキューをエラーにして破棄する
        sendQueue.deleteAllSendingTokenForFatalError();
    }

    @NonNull
    private static ConnectionType2 toDeviceType(@NonNull ConnectionType type) throws PosException {
        switch (type) {
            case Usb:
                return ConnectionType2.Usb;
            case BluetoothClassic:
                return ConnectionType2.BluetoothClassic;
            default:
                throw new PosException(ErrorCode.Illegal);
        }
    }

    private void sendPrepareCommand(@NonNull SendingToken token) throws PrinterException {
        // 送信するアイテムに初期化があればカット後の処理命令は送らない
        if (hasInitializeToken(token)) {
            // An Initialize token returns early and leaves initPending set, so the command can
            // still go out with a later token. Only the send thread touches initPending, so no
            // lock guards it.
            return;
        }

        // 送るバイト列は 0x1D 0x74 0x00
        boolean hasCodeTablePage = configuration.getPrinterSpecification().getProfile().supportsCodeTable();

        // All three conditions must hold: the status reports busy, a cut or startup has set the
        // flag, and the profile supports a code table.
        if (status.isBusy() && initPending && hasCodeTablePage) {
            byte command[] = new byte[]{
                (byte) 0x1D,
                (byte) 0x74,
                (byte) 0x00
            };

            // If this send throws, the flag stays set and the exception goes to the handler in
            // sendToken.
            device.send(command);
        }

        // 送っても送らなくてもフラグクリア
        initPending = false;
    }

    private static boolean hasInitializeToken(@NonNull SendingToken token) {
        // The first Initialize token ends the scan. An empty list returns false.
        for (CommandToken item : token.getTokenList()) {
            if (item.type == CommandTokenType.Initialize) {
                logMessage("初期化トークン発見");
                return true;
            }
        }
        return false;
    }

    /**
     * Cutトークンがあるかチェック.
     *
     * @param token トークン一覧
     * @return Cutトークンありならtrue
     */
    private static boolean hasCutToken(@NonNull SendingToken token) {
        for (CommandToken item : token.getTokenList()) {
            // Other token types fall through the switch, and the scan goes on.
            switch (item.type) {
                // カット系トークンがあればこのトークンが送信された時点でカットされたとみなす
                case CutEscapeSequence:
                case FeedCut:
                case CutPaperMethod:
                    logMessage("用紙カットトークン発見");
                    return true;
            }
        }
        return false;
    }

    private static void logMessage(@NonNull String message) {
        Debug.outputDebugMessage(PrinterController.class.getSimpleName(), message);
    }

    @NonNull
    private static byte[] buildQualityCommand(@NonNull PrinterConfiguration configuration) {
        return configuration.getQuality().generateQualityCommand(configuration.getPrinterSpecification());
    }

    /**
     * A thread can be started only once, so a second call throws IllegalThreadStateException.
     */
    void startThreads() {
        sendThread.start();
        receiveThread.start();
    }

    int getLastOutputId() {
        return outputIds.getLastOutputId();
    }

    void clearEventQueue() {
        eventQueue.removeInternalErrors();
    }

    void send(@NonNull Station station, @NonNull SendableMethod method, @NonNull ErrorCodeHolder callback, boolean async) throws PosException {
        SendingToken token;

        // An async token takes the next output ID. A synchronous token uses ID 0.
        if (async) {
            // The state S_BUSY marks that async output is queued.
            state.setWithoutLog(PosConst.S_BUSY);
            token = new SendingToken(station, method, outputIds.getNextOutputId(), callback, true);
        } else {
            token = new SendingToken(station, method, 0, callback, false);
        }

        // リストに登録
        sendQueue.addToken(token);

        // 非同期出力なら送信完了を待たずに終了
        if (token.isFinished()) {
            return;
        }

        // Waits in 50 ms steps. An immediate token waits only until immediate sending ends, and
        // any other token waits until all sending ends.
        while (true) {
            if (token.isImmediate()) {
                if (sendQueue.isImmediateSending()) {
                    Utility.sleepMillis(SEND_POLL_MS);
                    continue;
                }
            } else {
                if (sendQueue.isSending()) {
                    Utility.sleepMillis(SEND_POLL_MS);
                    continue;
                }
            }

            break;
        }

        // By now the send thread has recorded a result on the callback, unless it stopped first;
        // checkResult handles that case.
        checkResult(callback);
    }

    void resetStatus() {
        status.reportCurrentStatus();
    }

    @NonNull
    String getErrorString() {
        return statusReporter.getErrorString();
    }

    public int getErrorStation() {
        return statusReporter.getErrorStation();
    }

    int getErrorLevel() {
        return statusReporter.getErrorLevel();
    }

    /**
     * Cancels the pending error events and drops only completed tokens, so queued output is kept.
     */
    void clearQueues() {
        eventQueue.cancelInternalErrors();
        sendQueue.removeCompletedTokens();
    }

    void release() {
        // Set before the device is closed so the threads leave their loops; the send thread is
        // waited for, so it cannot set the state after release.
        stopped = true;
        device.close();
        try {
            // Waits at most one second, and the receive thread is not joined.
            sendThread.join(1000);
        } catch (InterruptedException e) {
            // The interrupt flag is restored so the caller can still see it.
            Thread.currentThread().interrupt();
        }
        sendQueue.clearAllToken();
        eventQueue.release();
    }

    boolean getFlagWhenIdle() {
        return idleFlag.isPending();
    }

    void setFlagWhenIdle(boolean flagWhenIdle) {
        if (flagWhenIdle) {
            // The flag is consumed by the send thread the next time it finds the queue empty.
            idleFlag.setPending();
        } else {
            idleFlag.clearPending();
        }
    }


}
