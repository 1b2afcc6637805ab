/*
 * Drives one printer link. A constructor opens a Bluetooth or USB connection, starts a background
 * receive thread and sends an init handshake before returning. The receive thread polls the
 * connection, cuts incoming bytes into status records and stores them in a StatusHolder, telling
 * the listener of changes or of a lost link. Each send writes the data and then a three-byte FS r
 * command ending in a sequence value. It then polls the stored status until the raw value echoes
 * that byte, an error or printing flag appears, the link drops or the timeout passes. close stops
 * the thread and releases the connection.
 */
package app.usb.printer;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import app.device.profile.PrinterSpecification;

import java.util.ArrayList;
import java.util.List;

public final class PrinterClient {
    private static final int DEFAULT_TIMEOUT = 12000; // タイムアウト(ms)
    /**
     * Step in ms for waitForReply's polling; with the 12000 ms default timeout this allows at most
     * 240 polls.
     */
    private static final int POLL_DELAY = 50;
    @NonNull
    private final PrinterSpecification specification;
    @NonNull
    private final PrinterConnection connection;
    /**
     * Set by parseBuffer when the printer leaves an error state; the next send then repeats the
     * init handshake before its own data.
     */
    private NonNullHolder<Boolean> statusRequested;
    @NonNull
    private final StatusHolder statusHolder;
    /**
     * Bytes read but not yet parsed, used only by the receive thread; an incomplete status record
     * waits here until the rest arrives.
     */
    @NonNull
    private final ArrayList<Byte> receiveBuffer;
    @NonNull
    private final SequenceGenerator sequence;
    /**
     * Volatile because close sets it on the caller's thread while the receive loop reads it.
     */
    private volatile boolean closing;
    @NonNull
    private final Thread receiveThread;
    @Nullable
    private PrinterListener listener;
    /**
     * Fixed at construction and reused whenever statusRequested forces the handshake to run again.
     */
    @NonNull
    private final byte[] initData;
    private final int sendTimeout;

    // region ﾃﾞﾊﾞｯｸﾞ用
    private void log(String msg) {
        DebugLog.logTagged(PrinterClient.class.getName(), msg);
    }

    // endregion ﾃﾞﾊﾞｯｸﾞ用

    // 受信ﾊﾞｯﾌｧからｽﾃｰﾀｽ長ごとに取り出してｽﾃｰﾀｽを更新する
    private void parseBuffer(@NonNull ArrayList<Byte> buf) {
        // One array is reused; each chunk of exactly getStatusLength() bytes is taken from the
        // front of the buffer. With a length of 4 and 10 buffered bytes, two records are parsed
        // and 2 bytes wait for the next read.
        byte[] bufStatus = new byte[specification.getStatusLength()];
        while (buf.size() >= specification.getStatusLength()) {
            for (int i = 0; i < specification.getStatusLength(); i++) {
                bufStatus[i] = buf.get(0);
                buf.remove(0);
            }
            // The snapshot always has printing false, so a new status reporting printing always
            // counts as a change for the listener.
            PrinterStatus statusOld = this.statusHolder.snapshot();
            PrinterStatus status;
            try {
                // The chunk has already been removed, so on a parse failure those bytes are
                // dropped rather than retried.
                status = new PrinterStatus(bufStatus, this.specification);
            } catch (PrinterException ignored) {
                log("取得データがステータスよりも小さい");
                // ステータスが更新されないなら次のアイテムへ
                continue;
            }
            // A move from error to no error makes the next send redo the init handshake.
            if (statusOld.hasAnyError() && status.hasAnyError() == false) {
                this.statusRequested.set(true);
            }
            this.statusHolder.update(status);
            PrinterClient.notifyStatusChange(status, statusOld, listener);
        }
    }

    // 受信スレッド
    @NonNull
    private Runnable createReceiveTask() {
        return new Runnable() {
            @Override
            public void run() {
                boolean notified = false;
                while (closing == false) {
                    // While disconnected the loop only idles in 500 ms steps; it ends when close
                    // sets closing.
                    boolean disconnect = connection.getState() == ConnectionState.Disconnected;
                    if (disconnect) {
                        // The listener hears of the lost link once, unless the client is closing.
                        if (notified == false && closing == false) {
                            notified = true;
                            PrinterClient.notifyClosed(listener);
                        }
                        PrinterUtils.sleep(500);
                        continue;
                    }
                    // The 50 ms pause sets the polling rate, and a blocking read adds to the wait.
                    PrinterUtils.sleep(50);

                    // BluetoothConnection.read returns an empty list when nothing was read or the
                    // read failed; in the failure case the connection has already switched to
                    // Disconnected.
                    PrinterClient.this.receiveBuffer.addAll(connection.read());
                    PrinterClient.this.parseBuffer(PrinterClient.this.receiveBuffer);
                }
                log("通信ライブラリ受信スレッド終了");
            }
        };
    }

    // 送信する
    private synchronized void sendCommand(@NonNull byte[] sendData, @NonNull byte[] sendSequence) throws PrinterException {
        // Refuses to write anything while the stored status reports an error. The method is
        // synchronized on the client, so concurrent sends run one at a time, and each waits for
        // its own echo.
        if (statusHolder.snapshot().hasAnyError()) {
            throw new PrinterException(PrinterErrorCode.PrinterError);
        }
        // Data goes first and then the FS r command; waitForReply treats an echo of the command's
        // third byte as success.
        connection.write(sendData);
        connection.write(sendSequence);
        waitForReply(sendSequence[2]);
    }

    // 初期化送信
    private void sendInitSequence() throws PrinterException {
        // The init data is confirmed by the init marker, then a single zero byte is confirmed by
        // the end marker; both echoes must arrive or a PrinterException ends the handshake.
        byte[] bufSequence = SequenceGenerator.createInitCommand();
        sendCommand(initData, bufSequence);
        bufSequence = SequenceGenerator.createEndCommand();
        sendCommand(new byte[]{0}, bufSequence);
    }

    // ﾌﾟﾘﾝﾀからのﾌｨｰﾄﾞﾊﾞｯｸを待つ
    private void waitForReply(byte expectedSequence) throws PrinterException {
        // Only sleep time is counted, so the real wait can run past sendTimeout.
        int interval = 0;
        while (interval < this.sendTimeout) {
            // プリント中とエラー発生を検知しているなら追加情報付き例外を投げて終わる
            PrinterStatus currentStatus = statusHolder.snapshot();
            // Reading the flag clears it, so each printing report raises this exception at most
            // once.
            boolean isPrintingStarted = statusHolder.consumeChange();
            if (currentStatus.hasAnyError() || isPrintingStarted) {
                // The attached status has printing set to whether a printing report arrived, so
                // the caller can tell that case from a plain error.
                throw new PrinterException(PrinterErrorCode.PrinterError, "", new PrinterStatus(currentStatus, isPrintingStarted));
            }
            // ﾌｨｰﾄﾞﾊﾞｯｸを得てそれが送信したﾌｨｰﾄﾞﾊﾞｯｸと一致したなら成功
            boolean isReplyReceived = currentStatus.getRawStatus() == expectedSequence;
            if (isReplyReceived) {
                log("送信完了");
                return;
            }
            // FS r確認中にﾌﾟﾘﾝﾀとの接続が切れたなら終わる
            if (this.connection.getState() == ConnectionState.Disconnected) {
                throw new PrinterException(PrinterErrorCode.Disconnected);
            }
            PrinterUtils.sleep(POLL_DELAY);
            interval += POLL_DELAY;
        }
        log("FS r確認中のタイムアウト");
        throw new PrinterException(PrinterErrorCode.Timeout);
    }

    // 受信スレッドスタート
    private void startReceiving() {
        // Thread.start may run only once; the main constructor is its one caller.
        this.receiveThread.start();
    }

    // ステータス変化時の処理:新旧ステータスが異なるならﾘｽﾅｰのｲﾍﾞﾝﾄﾊﾝﾄﾞﾗ呼び出し
    private static void notifyStatusChange(@NonNull PrinterStatus newStatus, @NonNull PrinterStatus oldStatus, @Nullable PrinterListener listener) {
        if (listener == null) {
            return;
        }
        // sameStatusAs ignores rawStatus, so a status differing only in its sequence echo does not
        // reach the listener.
        if (oldStatus.sameStatusAs(newStatus)) {
            return;
        }
        listener.onStatusChanged(newStatus);
    }

    // ﾘｽﾅｰの切断ｲﾍﾞﾝﾄﾊﾝﾄﾞﾗ呼び出し
    private static void notifyClosed(@Nullable PrinterListener listener) {
        if (listener == null) {
            return;
        }
        listener.onDisconnected();
    }

    // エントリーポイント
    public void send(@Nullable byte[] bufSend) throws PrinterException {
        // A null array is a no-op, while an empty array still goes out followed by an FS r
        // command.
        if (bufSend == null) {
            return;
        }
        // The sequence value is taken before any repeated handshake; the handshake uses its own
        // fixed init and end markers instead.
        byte[] bufSequence = this.sequence.nextCommand();
        // The flag is cleared only after the handshake succeeds, so a failed handshake is tried
        // again on the next send.
        if (statusRequested.get()) {
            this.sendInitSequence();
            statusRequested.set(false);
        }
        this.sendCommand(bufSend, bufSequence);
    }

    // エントリーポイント
    public void sendList(@Nullable List<Byte> bufSendList) throws PrinterException {
        if (bufSendList == null) {
            return;
        }
        // The list is copied into a byte array and sent as one command.
        this.send(PrinterUtils.toByteArray(bufSendList));
    }

    @NonNull
    public PrinterStatus getStatus() {
        return this.statusHolder.snapshot();
    }

    public final void close() {
        // closing is set first so the receive loop ends. Closing the connection then frees a
        // pending read, and the loop below waits at most 200 × 10 ms = 2 s, returning even if the
        // thread is still alive.
        this.closing = true;
        this.connection.close();
        for (int waitingTime = 0; waitingTime < 200 && this.receiveThread.isAlive(); waitingTime++) {
            PrinterUtils.sleep(10);
        }
    }

    @NonNull
    public ConnectionState getState() {
        // A dead receive thread makes the client report Closed, whatever the connection's own
        // state is.
        if (this.receiveThread.isAlive() == false) {
            return ConnectionState.Closed;
        }
        return this.connection.getState();
    }

    // region 公開ｺﾝｽﾄﾗｸﾀ
    // List線、デフォルトタイムアウト時間
    public PrinterClient(@NonNull PrinterSpecification specification, @NonNull ConnectionType2 type, @NonNull String machineName, @NonNull List<Byte> initData, @Nullable Context context) throws PrinterException {
        // Converts the list to an array and uses the 12000 ms default timeout.
        this(specification, type, machineName, PrinterUtils.toByteArray(initData), context, DEFAULT_TIMEOUT);
    }

    // Array線、デフォルトタイムアウト時間
    public PrinterClient(@NonNull PrinterSpecification specification, @NonNull ConnectionType2 type, @NonNull String machineName, @NonNull byte[] initData, @Nullable Context context) throws PrinterException {
        this(specification, type, machineName, initData, context, DEFAULT_TIMEOUT);
    }

    // List線
    public PrinterClient(@NonNull PrinterSpecification specification, @NonNull ConnectionType2 type, @NonNull String machineName, @NonNull List<Byte> initData, @Nullable Context context, int timeout) throws PrinterException {
        this(specification, type, machineName, PrinterUtils.toByteArray(initData), context, timeout);
    }

    // Array線
    public PrinterClient(@NonNull PrinterSpecification specification, @NonNull ConnectionType2 type, @NonNull String machineName, @NonNull byte[] initData, @Nullable Context context, int timeout) throws PrinterException {
        // The fields the receive thread uses are set before that thread is created and started.
        this.statusRequested = new NonNullHolder<>(false);
        // With no listener yet, status changes and a lost link during the init handshake are not
        // reported.
        this.listener = null;
        this.sequence = new SequenceGenerator();
        this.statusHolder = new StatusHolder();
        this.receiveBuffer = new ArrayList<>();
        this.closing = false;
        log("デバッグビルド");
        // The connection is opened here, so a failure throws before any thread exists.
        switch (type) {
            case BluetoothClassic: {
                this.connection = new BluetoothConnection(specification, machineName);
                break;
            }
            case Usb: {
                this.connection = new UsbPrinterConnection(specification, machineName, context);
                break;
            }
            default: {
                throw new PrinterException(PrinterErrorCode.IllegalParameter, "", 1);
            }
        }
        this.specification = specification;
        this.receiveThread = new Thread(this.createReceiveTask());
        this.closing = false;
        // The client starts from the all-false status, so hasAnyError is false for the first send.
        this.statusHolder.update(new PrinterStatus());
        this.sendTimeout = timeout;
        // Init data order: connection prefix, then the specification init command, then the
        // caller's bytes.
        this.initData = PrinterUtils.concat(PrinterUtils.concat(this.connection.getPrefix(), specification.buildInitCommand()), initData);
        // The thread must run before the handshake, because waitForReply only sees the echo after
        // parseBuffer has stored it.
        this.startReceiving();
        try {
            this.sendInitSequence();
        } catch (PrinterException e) {
            // A failed handshake closes the new connection and stops the thread before the
            // exception reaches the caller.
            this.close();
            throw e;
        }
    }

    // 前のﾌﾟﾘﾝﾀから新しいﾌﾟﾘﾝﾀへの切り替え
    public PrinterClient(@NonNull ConnectionType2 type, @NonNull String machineName, @NonNull byte[] initData, @Nullable Context context, @NonNull PrinterClient oldPrinterClient) throws PrinterException {
        // The old specification is reused with the default timeout. The old client is closed only
        // after the new one has connected and passed its handshake, so a failure leaves the old
        // client open.
        this(oldPrinterClient.specification, type, machineName, initData, context);
        oldPrinterClient.close();
    }
    // endregion 公開ｺﾝｽﾄﾗｸﾀ

    public void setListener(PrinterListener listener) {
        // The receive thread reads this on each status change or lost link; null turns
        // notifications off.
        this.listener = listener;
    }
}
