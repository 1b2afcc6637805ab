package com.belnonex.fcl.ftp2166000r0.ftppos.internal;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.belnonex.fcl.ftp2166000r0.ftppos.PosConst;
import com.belnonex.fcl.ftp2166000r0.ftppos.PosException;
import com.belnonex.fcl.ftp2166000r0.ftppos.PosPrinter;
import com.belnonex.fcl.ftp2166000r0.ftppos.PrinterConfiguration;

import java.util.Collection;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Receiptステーションクラス
 */
final class PrintController {

    /** プリンター構成定義情報 */
    @NonNull
    private final PrinterConfiguration configuration;

    /** ステーションオブジェクト */
    @NonNull
    private final Station station;

    /** システムコマンドのリスト */
    @NonNull
    private final CopyOnWriteArrayList<CommandToken> tokens = new CopyOnWriteArrayList<>();

    /** propertyを保持するclass */
    @NonNull
    final StatusProperties printerStatus;

    /** プリンターコントローラー */
    @NonNull
    private final PrinterController printerController;

    /** デバイスの有効/無効 */
    @NonNull
    final SimpleProperty<Boolean> deviceEnabled;
    /**
     * トランザクションモードのステータス
     */
    private boolean transactionMode = false;

    /**
     * 90度回転中に格納する印字メソッドのリスト
     */
    @NonNull
    private final CopyOnWriteArrayList<PrintNormalCommand> rotatePrintMethods = new CopyOnWriteArrayList<>();

    /**
     * 回転設定
     */
    @NonNull
    private Rotation rotation = Rotation.None;

    /** ビットマップの回転 true：回転可    false：回転不可 */
    private boolean bitmapRotated = false;

    /**
     * バーコードの回転
     */
    private boolean barcodeRotated = false;

    /** RotationProperty */
    @NonNull
    private final GettableProperty<Integer> rotationProperty;

    /**
     * コンストラクタ
     * @param station ステーション
     * @param configuration プリンター定義情報
     * @param context コンテキスト
     * @param printer プリンター
     * @param callbacks コールバッククラス
     * @param powerNotify プリンターコントローラーに渡すプロパティ
     * @param rotateSpecial 回転種別プロパティ
     * @param state プリンターコントローラーに渡すプロパティ
     * @param freezeEvents プリンターコントローラーに渡すプロパティ
     * @throws PosException 初期化に失敗した場合
     */
    PrintController(@NonNull Station station, @NonNull PrinterConfiguration configuration, @Nullable Context context,
                    @NonNull PosPrinter printer, @NonNull EventCallbacks callbacks,
                    @NonNull GettableProperty<Integer> powerNotify,
                    @NonNull GettableProperty<Integer> rotateSpecial,
                    @NonNull SimpleProperty<Integer> state,
                    @NonNull GettableProperty<Boolean> freezeEvents) throws PosException {
        this.configuration = configuration;
        this.station = station;

        // Listener vetoes the change by returning false; it reads deviceEnabled before the new
        // value is stored, so it compares the old state against the requested one.
        deviceEnabled = new SimpleProperty<>(false, "DeviceEnabled", new SetSimplePropertyListener<Boolean>() {
            @Override
            public boolean isValueUpdatingOk(@NonNull Boolean value) {
                // 今までがfalse且つ今回がtrueの場合はデバイス有効の処理を実施
                if (!deviceEnabled.getWithoutLog() && value) {
                    onDeviceEnabled();
                    // 今までがtrue且つ今回がfalseの場合はデバイス無効の処理を実施
                } else if (deviceEnabled.getWithoutLog() && !value) {
                    // The lambda runs after construction, so printerController is assigned by the
                    // time any set reaches here.
                    int state = printerController.state.getWithoutLog();

                    // 動作状態がS_BUSYまたはS_ERRORの場合は変更しない
                    if (state == PosConst.S_BUSY || state == PosConst.S_ERROR) {
                        // Disabling is refused while the state is S_BUSY or S_ERROR; enabling is
                        // never refused here.
                        return false;
                    }

                    // Pending events are dropped only when the disable is allowed to go ahead.
                    printerController.clearEventQueue();
                }

                return true;
            }
        });

        // Must be built after deviceEnabled, since the controller receives that property; the
        // listener above depends on this field, so nothing may set deviceEnabled before this line.
        printerController = new PrinterController(configuration, callbacks, context, printer,
                deviceEnabled, powerNotify, state, freezeEvents);

        // Threads start inside the constructor, so a PosException thrown later would leave them
        // running with no station object holding them.
        printerController.startThreads();

        // Taken from the controller after its threads have started.
        printerStatus = printerController.status;

        // Read again on each getBarcodeRotation call, so later changes to the property take effect
        // at once.
        rotationProperty = rotateSpecial;
    }

    /**
     * @param addTokens システムコマンドリスト
     */
    private void addTokens(@NonNull Collection<CommandToken> addTokens) {
        // Appends in order; duplicate tokens are kept.
        tokens.addAll(addTokens);
    }

    /**
     * @return トランザクションモードのステータス
     */
    private boolean isTransactionMode() {
        return transactionMode;
    }

    /**
     * リセット
     */
    void reset() {
        // Drops pending transaction tokens and rotation buffers; the rotation flags are reset
        // together so getBarcodeRotation and getBitmapRotation both fall back to None.
        tokens.clear();

        transactionMode = false;
        rotatePrintMethods.clear();

        rotation = Rotation.None;
        bitmapRotated = false;
        barcodeRotated = false;

        // Local buffers and flags are cleared first, then the controller's queues, in the same
        // call.
        printerController.clearQueues();
    }

    void printTransaction(boolean asyncMode) throws PosException {
        // Transaction mode ends even when there is nothing to print, so an empty transaction just
        // closes.
        transactionMode = false;

        // 印字可能なメソッドが無い場合には何もせずに終了
        if (tokens.size() == 0) {
            return;
        }

        // The tokens are handed over, then cleared; sendMethod skips the transaction path for a
        // TransactionPrintMethod, so it is sent instead of being re-queued.
        TransactionPrintMethod method = new TransactionPrintMethod(tokens);
        tokens.clear();

        sendMethod(method, asyncMode);
    }

    /**
     * トランザクション印字開始
     */
    void beginTransaction() {
        // Tokens left from an earlier transaction that was never printed are discarded.
        tokens.clear();
        transactionMode = true;
    }

    /**
     * 回転種別の取得
     * (コマンドレベルの回転種別)
     * @return 回転種別
     */
    @NonNull
    Rotation getRotation() {
        // The raw command-level rotation, independent of the barcode and bitmap flags.
        return rotation;
    }

    @NonNull
    Rotation getBarcodeRotation() {
        // A command-level rotation is reported only when the barcode bit was set; otherwise None,
        // regardless of the property.
        switch (rotation) {
            case None:

                // 回転種別プロパティから判定
                switch (Rotation.toRotation(rotationProperty.getWithoutLog())) {
                    case None:
                        return Rotation.None;
                    case R90:
                        return Rotation.R90;
                    case L90:
                        return Rotation.L90;
                    case UpsideDown:
                        return Rotation.UpsideDown;
                    default:
                        Debug.raiseAssertion("パラメーターが範囲外");
                        return Rotation.None;
                }
            case R90:
                // Example: code 0x0101 leaves barcodeRotated false, so R90 is reported as None
                // here.
                if (barcodeRotated) {
                    return Rotation.R90;
                } else {
                    return Rotation.None;
                }
            case L90:
                if (barcodeRotated) {
                    return Rotation.L90;
                } else {
                    return Rotation.None;
                }
            case UpsideDown:
                if (barcodeRotated) {
                    return Rotation.UpsideDown;
                } else {
                    return Rotation.None;
                }
            default:
                Debug.raiseAssertion("パラメーターが範囲外");
        }
        // Reached only after the assertion for an unknown value.
        return Rotation.None;
    }

    /**
     * 回転種別の取得
     * (ビットマップの回転種別)
     * @return 回転種別
     */
    @NonNull
    Rotation getBitmapRotation() {
        // 回転不可のときは回転種別を回転不要にして返す
        if (!bitmapRotated) {
            // Example: 0x2101 sets bitmapRotated, so R90 is returned; 0x1101 sets only the barcode
            // bit, so None is returned.
            return Rotation.None;
        }
        return rotation;
    }

    /**
     * Code layout: low byte picks the action (0x01 right, 0x02 left, 0x03 upside down, other odd
     * values print the buffer), bit12 sets barcodeRotated, bit13 sets bitmapRotated. Example:
     * 0x3101 gives R90 with both flags true.
     */
    void applyCommand(int code, boolean asyncMode, int lineSpacing) throws PosException {
        // 回転可能か判定
        RotatePrintMethod.checkRotationStatus(code, configuration.getPrinterSpecification().getCapabilities());

        // 回転種別の判定
        switch (code) {
            // 90 度右回転
            case 0x0101:
            // All four codes differ only in bits 12 and 13, which are applied after the switch.
            case 0x1101:
            case 0x2101:
            case 0x3101:
                // A new rotation discards any methods buffered under an earlier one; the later
                // request wins.
                if (rotation != Rotation.None) {    // 回転前指定ありの場合はクリア (後出指定優先)
                    rotatePrintMethods.clear();
                }
                rotation = Rotation.R90;
                break;
            // 90 度左回転
            case 0x0102:
            case 0x1102:
            case 0x2102:
            case 0x3102:
                if (rotation != Rotation.None) {    // 回転前指定ありの場合はクリア (後出指定優先)
                    rotatePrintMethods.clear();
                }
                rotation = Rotation.L90;
                break;
            // 上下逆さま
            case 0x0103:
            case 0x1103:
            case 0x2103:
            case 0x3103:
                if (rotation != Rotation.None) {    // 回転前指定ありの場合はクリア (後出指定優先)
                    rotatePrintMethods.clear();
                }
                rotation = Rotation.UpsideDown;
                break;
            // Example: 0x0105 is odd and prints the buffer; 0x0100 is even and throws Illegal.
            // checkRotationStatus has already run for both.
            default:
                // Any other odd code flushes the buffer and returns before the bit12/bit13 flags
                // are touched; even codes are rejected.
                if ((code & 0x01) != 0) {
                    // 上記以外でbit0が立っている場合は回転印字を実行する
                    printRotated(asyncMode, lineSpacing);
                    return;
                }

                throw new PosException(ErrorCode.Illegal);
        }

        // Both flags are overwritten on every rotation code, so a later code without a bit clears
        // a flag set earlier.
        if ((code & 0x1000) != 0) {   // bit12
            barcodeRotated = true;
        } else {
            barcodeRotated = false;
        }

        if ((code & 0x2000) != 0) {   // bit13
            bitmapRotated = true;
        } else {
            bitmapRotated = false;
        }
    }

    /**
     * 90度回転印字
     * @param asyncMode true：非同期  false：同期
     * @param lineSpacing 行間隔
     * @throws PosException 印字中に異常が起こった場合
     */
    private void printRotated(boolean asyncMode, int lineSpacing) throws PosException {
        // The finally clears the buffer and rotation even if sending fails, so a failed print
        // never replays stale methods.
        try {
            // 対象バッファが存在する場合
            if (rotatePrintMethods.size() != 0) {
                // SendableMethodオブジェクトの作成
                SendableMethod method = new RotatePrintMethod(rotatePrintMethods, rotation, configuration, lineSpacing);
                // 印字メソッドの送信
                sendMethod(method, asyncMode);
            }
        } finally {
            // 回転バッファ(RotatePrintMethods)、回転状態のクリア
            rotatePrintMethods.clear();
            // An empty buffer sends nothing but still ends the rotation.
            rotation = Rotation.None;
        }
    }

    /**
     * 印字メソッド
     * @param sendMethod 送信対象のメソッドオブジェクト
     * @param asyncMode 非同期時はtrue、同期時はfalse
     * @throws PosException 印字時例外発生
     */
    void sendMethod(@NonNull SendableMethod sendMethod, boolean asyncMode) throws PosException {
        // 回転中かつ 90度回転印字可能な印字コマンドの場合は
        // Rotation Print Method 作成リストに追加
        if ((rotation == Rotation.L90 || rotation == Rotation.R90) && sendMethod instanceof PrintNormalCommand) {
            // Only R90 and L90 buffer; UpsideDown goes straight on through the normal path.
            rotatePrintMethods.add((PrintNormalCommand) sendMethod);
            // Buffered methods go out only when applyCommand receives a print code.
            return;
        }

        // While a transaction is open, methods that support it are collected as tokens instead of
        // being sent.
        if (isTransactionMode()
                && !(sendMethod instanceof TransactionPrintMethod) && sendMethod.supportTransaction()) {
            // モードが Transaction 状態の場合
            addTokens(sendMethod.getTokenList());
            // Rotation is checked first, so a method buffered for rotation never becomes a
            // transaction token.
            return;
        }

        ErrorCodeHolder directErrorCode = new ErrorCodeHolder();
        if (!sendMethod.supportAsyncMode()) {
            // Methods without async support are always sent synchronously, whatever the caller
            // asked.
            asyncMode = false;
        }
        // directErrorCode is created fresh and not read after the call.
        printerController.send(station, sendMethod, directErrorCode, asyncMode);
    }

    void release() throws PosException {
        // Refuses with Busy in the states S_BUSY and S_ERROR, matching the veto in the
        // deviceEnabled listener.
        int state = getState();

        // 動作状態がS_BUSYまたはS_ERRORの場合は例外
        if (state == PosConst.S_BUSY || state == PosConst.S_ERROR) {
            // No state is changed before this throw.
            throw new PosException(ErrorCode.Busy);
        }

        if (deviceEnabled.getWithoutLog()) {
            // Setting false goes through the listener, which clears the controller's event queue.
            deviceEnabled.setWithLog(false);
        }

        // The state is forced to S_CLOSED once the send thread has stopped, bypassing the listener.
        printerController.release();
        printerController.state.setWithoutLog(PosConst.S_CLOSED);
    }

    int getOutputId() {
        return printerController.getLastOutputId();
    }

    void setFlagWhenIdle(boolean flagWhenIdle) {
        printerController.setFlagWhenIdle(flagWhenIdle);
    }

    /**
     * アイドル時の通知設定を取得する
     * @return アイドル時の通知設定
     */
    boolean getFlagWhenIdle() {
        return printerController.getFlagWhenIdle();
    }

    /**
     * エラーレベルを取得する
     * @return エラーレベル
     */
    int getErrorLevel() {
        return printerController.getErrorLevel();
    }

    /**
     * エラー文字列を取得
     * @return エラー文字列
     */
    @NonNull
    String getErrorString() {
        return printerController.getErrorString();
    }

    /**
     * エラーが起きたステーションを取得する
     * @return ステーション
     */
    int getErrorStation() {
        return printerController.getErrorStation();
    }

    /**
     * デバイス状態を取得する
     * @return デバイス状態
     */
    int getState() {
        // Read without logging, like the other internal state checks in this class.
        return printerController.state.getWithoutLog();
    }

    /**
     * デバイスの有効/無効
     */
    private void onDeviceEnabled() {
        // Runs inside the listener, before the new true value is stored in deviceEnabled.
        printerController.resetStatus();
    }
}
