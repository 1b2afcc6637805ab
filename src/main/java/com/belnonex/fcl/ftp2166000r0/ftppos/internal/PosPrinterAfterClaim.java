/*
 * Receipt-station printer operations for a claimed device: each public call checks its arguments
 * and the device state, converts sizes from map-mode units to printer dots, builds a method or
 * command object and hands it to one PrintController, passing the current async-mode flag. Most
 * calls run in the same order: checkStation or checkEnabled first, then parameter checks, then
 * checkNotBusy, then sendMethod. Several pieces of state are shared. commandBuffers holds the logo
 * text that setLogo writes and is passed to the text, validation and external health-check
 * commands. binaryConversion and encoding are set through directIO and used by barcode printing,
 * and healthStatus keeps the latest checkHealth result.
 */
package com.belnonex.fcl.ftp2166000r0.ftppos.internal;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Size;

import com.belnonex.fcl.ftp2166000r0.ftppos.FtpConst;
import com.belnonex.fcl.ftp2166000r0.ftppos.PosConst;
import com.belnonex.fcl.ftp2166000r0.ftppos.PosException;
import com.belnonex.fcl.ftp2166000r0.ftppos.PosPrinter;
import com.belnonex.fcl.ftp2166000r0.ftppos.PrinterConfiguration;
import com.belnonex.fcl.ftp2166000r0.ftppos.internal.barcode.Encoding;

public class PosPrinterAfterClaim {

    //<editor-fold desc="フィールド">

    @NonNull
    private final PrinterConfiguration configuration;

    /**
     * Read again on each call (asyncMode, mapMode, characterSet, receiptStation), so later changes
     * to these values affect the next command without rebuilding this object.
     */
    @NonNull
    private final PrinterProperties properties;

    /**
     * Fixed to the receipt station; every send, state query, status flag and rotation lookup in
     * this class goes through this one controller.
     */
    @NonNull
    private final PrintController printController;

    /**
     * The same pair is passed to health-check, text-printing and validation commands, and setLogo
     * writes its top or bottom logo buffer.
     */
    @NonNull
    private final CommandBufferPair commandBuffers = new CommandBufferPair();

    /**
     * Set and read through directIO and passed only to printBarCode; text printing and logo
     * setting pass BinaryConversion.None instead.
     */
    @NonNull
    private final SimpleProperty<BinaryConversion> binaryConversion = SimplePropertyGenerator.generateBinaryConversion();

    /**
     * QR encoding used for barcode printing; directIO reads and writes it as the integer from
     * toInt and parseEnum.
     */
    @NonNull
    private final SimpleProperty<Encoding> encoding = SimplePropertyGenerator.generateQrEncoding();

    //</editor-fold>

    //<editor-fold desc="コンストラクタ">

    /**
     * コンストラクター
     * @param configuration ユーザーによって構成されたもの
     * @param context Androidコンテキスト
     * @param posPrinter プリンター
     * @param eventCallbacks イベント通知ヘルパー
     * @param powerNotify 電源通知設定
     * @param properties プロパティ
     * @throws PosException プリンター制御の生成に失敗した場合
     */
    PosPrinterAfterClaim(@NonNull final PrinterConfiguration configuration,
                         @Nullable final Context context,
                         @NonNull final PosPrinter posPrinter,
                         @NonNull final EventCallbacks eventCallbacks,
                         @NonNull final GettableProperty<Integer> powerNotify,
                         @NonNull final PrinterProperties properties) throws PosException {
        super();
        this.configuration = configuration;
        this.properties = properties;
        // The controller takes properties.rotateSpecial, state and freezeEvents, so it works on
        // the same property objects this class holds; building it may throw PosException and abort
        // construction.
        this.printController = new PrintController(Station.Receipt,
                                                   configuration,
                                                   context,
                                                   posPrinter,
                                                   eventCallbacks,
                                                   powerNotify,
                                                   properties.rotateSpecial,
                                                   properties.state,
                                                   properties.freezeEvents);
    }

    //</editor-fold>

    //<editor-fold desc="ヘルパーメソッド">

    /**
     * ヘルスステータスを更新する
     * @throws PosException デバイスがクローズしているか、電源切断
     */
    private void updateHealthStatus() throws PosException {
        // Level-1 check: no command is sent, and the text comes only from the online flag the
        // controller already has.
        if (printController.printerStatus.isOnline()) {
            healthStatus.setWithLog(HEALTH_POS);
        }
        else {
            healthStatus.setWithLog(HEALTH_OFFLINE);
        }
    }

    /**
     * Initial text comes from the generator; getCheckHealthText returns whatever the last
     * checkHealth stored here.
     */
    @NonNull
    private final SimpleProperty<String> healthStatus = SimplePropertyGenerator.generateCheckHealthText();

    private static final @NonNull String HEALTH_POS = "Internal HCheck: Successful";

    private static final @NonNull String HEALTH_OFFLINE = "Internal HCheck: OFF/OFFLINE";

    /**
     * 外部からHealthチェックを実行する
     *
     * @param description   説明
     *
     * @param version       バージョン
     *
     * @throws PosException POS例外
     */
    private void checkHealthExternal(@NonNull final String description, int version) throws PosException {
        try {
            // Built with the configured device name and the shared command buffers, then sent in
            // the current sync or async mode.
            final CheckHealthExternalMethod method = new CheckHealthExternalMethod(description, version, configuration.getDeviceName(), properties.receiptStation, configuration, commandBuffers);
            printController.sendMethod(method, properties.asyncMode.getWithoutLog());
            // Reached only when sendMethod returns normally; any PosException sets the offline
            // text and is rethrown, so the caller still gets the error.
            healthStatus.setWithoutLog(HEALTH_POS);
        }
        catch (PosException e) {
            healthStatus.setWithoutLog(HEALTH_OFFLINE);
            throw e;
        }
    }

    /**
     * 生のコマンドを送信する
     * @param command コマンドバイト配列
     * @throws PosException 送信失敗、非同期モードで何か他の操作が失敗した場合
     */
    private void sendBinary(@NonNull final byte[] command) throws PosException {
        // directIO dispatches here without its own checks, so the enabled and busy checks run in
        // this method before the raw bytes are queued.
        checkEnabled();
        checkNotBusy();
        final SendBinary method = new SendBinary(command);
        printController.sendMethod(method, properties.asyncMode.getWithoutLog());
    }

    /**
     * 印刷エリアを作る
     *
     * @param width     印刷エリア幅. -11は特殊値のフルbitmap幅
     *
     * @param alignment アライメント
     *
     * @return メソッド配置構造体
     *
     * @throws PosException 印刷エリアが大きすぎる
     */
    @NonNull
    private BitmapMethod.Placement createPrintArea(int width, int alignment) throws PosException {
        // Alignment -1, -2 and -3 stay as markers; any other value is in map-mode units, is
        // converted to dots and must be non-negative and strictly below the printing width, e.g.
        // with a 576-dot width, 575 dots passes and 576 is rejected.
        switch (alignment) {
            // 左・中央・右を表す特殊値
            case -1:
            case -2:
            case -3:
                break;
            default: {
                final int originalAlignment = alignment;
                alignment = toDots(alignment);
                if (originalAlignment < 0 || alignment >= configuration.getPrintingWidth().toDots()) {
                    Utility.raiseIllegalException();
                }
            }
        }

        checkNotBusy();

        // -11 skips every width check and reaches Placement unchanged as the full-bitmap marker.
        if (width != -11) {
            if (width <= 0) {
                Utility.raiseIllegalException();
            }
            // A small positive width can round down to 0 dots; it is raised to 1 so the area is
            // never empty.
            width = toDots(width);
            if (width == 0) {
                width = 1;
            }
            // A special alignment (-1, -2 or -3) counts as no offset.
            if (width + Math.max(alignment, 0) > configuration.getPrintingWidth().toDots()) {
                // Example: a width of 400 dots at an alignment of 200 dots needs 600 dots; on a
                // 576-dot line this gives TooBig, while alignment -2 adds nothing and 400 fits.
                throw new PosException(ErrorCode.Extended, ErrorCodeExtended.TooBig);
            }
        }

        // Width and alignment are now in dots, except the -11 width marker and the -1 to -3
        // alignment markers, which are passed on as they are.
        return new BitmapMethod.Placement(width, alignment);
    }

    /**
     * プリンタが有効状態か確認する
     * @throws PosException プリンタが無効状態の場合
     */
    private void checkEnabled() throws PosException {
        // Throws Disabled whenever the controller's deviceEnabled flag is false; every printing
        // path starts with this check, directly or through checkStation.
        if (!(printController.deviceEnabled.getWithoutLog())) {
            throw new PosException(ErrorCode.Disabled);
        }
    }

    private void checkStation(final int station) throws PosException {
        checkEnabled();
        // 2はレシートステーション
        if (station == 2) {
            return;
        }
        // The enabled check runs first, so a disabled device reports Disabled even for a wrong
        // station number.
        throw new PosException(ErrorCode.Illegal, "Station is not PosPrinterConst.PTR_S_RECEIPT");
    }

    private void checkNotBusy() throws PosException {
        // 同期モードではS_BUSY、常にS_ERRORをビジーとして扱う
        if (!(properties.asyncMode.getWithoutLog()) && printController.getState() == PosConst.S_BUSY) {
            throw new PosException(ErrorCode.Busy);
        }
        if (printController.getState() == PosConst.S_ERROR) {
            throw new PosException(ErrorCode.Busy);
        }
    }

    private int toDots(final int mm) {
        // The result depends on the map mode at call time, so the same argument can give different
        // dot counts after the map mode changes.
        return Utility.toDeviceUnits(mm, properties.mapMode.getWithoutLog(), configuration.getResolution());
    }

    //</editor-fold>

    //<editor-fold desc="公開メソッド">

    /**
     * デバイス有効状態の読み出しを行う
     * @throws PosException デバイスが閉じられている、または解放されている
     */
    boolean getDeviceEnabled() throws PosException {
        return printController.deviceEnabled.getWithLog();
    }

    /**
     * デバイス有効状態の書き込みを行う
     * @param deviceEnabled 新しい値
     * @throws PosException デバイスが閉じられている、または解放されている
     */
    void setDeviceEnabled(final boolean deviceEnabled) throws PosException {
        printController.deviceEnabled.setWithLog(deviceEnabled);
    }

    /**
     * デバイスを解放する
     * @throws PosException 解放できなかった場合
     */
    void release() throws PosException {
        printController.release();
    }

    /**
     * ヘルスチェックを行う
     * @throws PosException デバイスが無効状態、ビジー、またはパラメーター異常の場合
     */
    void checkHealth(final int level, @NonNull final String description, final int version) throws PosException {
        checkEnabled();
        checkNotBusy();

        // Both levels run only after the enabled and busy checks; level 1 reads cached status,
        // level 2 sends an external check, and any other level is Illegal.
        switch (level) {
            case 1:
                updateHealthStatus();
                break;
            case 2:
                checkHealthExternal(description, version);
                break;
            default:
                throw new PosException(ErrorCode.Illegal, "checkHealthメソッド。パラメーター異常");
        }
    }

    void directIO(final int propertyId, @Nullable final int[] intProperties, @Nullable final Object object) throws PosException {
        // The integer cases need at least one element: getters write into intProperties[0] of the
        // caller's array and setters read from it, while binary sending uses only object.
        switch (propertyId) {
            case FtpConst.PTR_DIO_GET_QR_ENCODING: {
                if (intProperties == null || intProperties.length == 0) {
                    throw new PosException(ErrorCode.Illegal);
                }
                intProperties[0] = encoding.getWithLog().toInt();
                break;
            }
            case FtpConst.PTR_DIO_SET_QR_ENCODING: {
                if (intProperties == null || intProperties.length == 0) {
                    throw new PosException(ErrorCode.Illegal);
                }
                final Encoding encoding = Encoding.parseEnum(intProperties[0]);
                this.encoding.setWithLog(encoding);
                break;
            }
            case FtpConst.PTR_DIO_SET_BINARY_CONVERSION: {
                if (intProperties == null || intProperties.length == 0) {
                    throw new PosException(ErrorCode.Illegal);
                }
                final BinaryConversion conversion = BinaryConversion.parseEnum(intProperties[0]);
                binaryConversion.setWithLog(conversion);
                break;
            }
            case FtpConst.PTR_DIO_GET_BINARY_CONVERSION: {
                if (intProperties == null || intProperties.length == 0) {
                    throw new PosException(ErrorCode.Illegal);
                }
                intProperties[0] = binaryConversion.getWithLog().toInt();
                break;
            }
            case FtpConst.PTR_DIO_SEND_BINARY_DATA: {
                if (object == null) {
                    throw new PosException(ErrorCode.Illegal);
                }
                if (!(object instanceof byte[])) {
                    throw new PosException(ErrorCode.Illegal, "Not byte array");
                }
                // The cast is safe after the instanceof check; null and non-byte[] objects are
                // both rejected as Illegal before anything is sent.
                sendBinary((byte[])object);
                break;
            }
            default:
                // Any property id not listed here is rejected as Illegal.
                throw new PosException(ErrorCode.Illegal);
        }
    }

    /**
     * マークフィードを実行する
     * @throws PosException パラメーター異常、または送信に失敗した場合
     */
    void markFeed(final int markFeedType) throws PosException {
        checkEnabled();
        checkNotBusy();

        // Only mark-feed type 8 is accepted; all other values are Illegal and nothing is sent.
        switch (markFeedType) {
            case 8:
                final MarkFeedMethod method = new MarkFeedMethod(configuration, properties.receiptStation);
                printController.sendMethod(method, properties.asyncMode.getWithoutLog());
                break;
            default: {
                throw new PosException(ErrorCode.Illegal, "markFeed method parameter error");
            }
        }
    }

    /**
     * These accessors pass straight through to the controller or its status, with no enabled check
     * and no PosException.
     */
    int getPowerState() { return printController.printerStatus.getStateCode(); }
    boolean getCoverOpen() { return printController.printerStatus.isCoverOpen(); }
    int getErrorLevel() { return printController.getErrorLevel(); }
    @NonNull
    String getErrorString() { return printController.getErrorString(); }
    int getErrorStation() { return printController.getErrorStation(); }
    boolean getFlagWhenIdle() { return printController.getFlagWhenIdle(); }
    void setFlagWhenIdle(final boolean value) { printController.setFlagWhenIdle(value); }
    int getOutputID() { return printController.getOutputId(); }
    boolean getRecEmpty() { return printController.printerStatus.isReceiptEmpty(); }
    boolean getRecNearEnd() { return printController.printerStatus.isReceiptNearEnd(); }

    @NonNull
    String getCheckHealthText() throws PosException {
        // Before any checkHealth call this returns the generator's default text.
        return healthStatus.getWithLog();
    }

    /**
     * プリンタをリセットする
     *
     * @throws PosException リセット操作に失敗
     */
    void clearOutput() throws PosException {
        checkEnabled();
        // Only the enabled check runs here, so a reset is accepted while the controller is busy or
        // in the error state.
        printController.reset();
    }

    /**
     * ペーパーカットを行う
     * @param cutMode カットモード
     * @throws PosException ペーパーカットに失敗
     */
    void cutPaper(final int cutMode) throws PosException {
        checkEnabled();
        // The cut method is built from cutMode and the printer specification before the busy check
        // runs.
        final PaperCutMethod method = new PaperCutMethod(cutMode, configuration.getPrinterSpecification());
        checkNotBusy();
        printController.sendMethod(method, properties.asyncMode.getWithoutLog());
    }

    /**
     * バーコードを印字する
     */
    void printBarCode(final int station,
                      @Nullable final String data,
                      final int symbology,
                      final int height,
                      final int width,
                      int alignment,
                      final int textPosition) throws PosException {
        // Checks run in this order: station and enabled, height and width at least 1, alignment,
        // null data, busy, and then the dot limits below.
        checkStation(station);
        if (height < 1) {
            Utility.raiseIllegalException();
        }
        if (width < 1) {
            Utility.raiseIllegalException();
        }
        switch (alignment) {
            // 左・中央・右を表す特殊値
            case -1:
            case -2:
            case -3:
                break;
            default: {
                final int originalAlignment = alignment;
                alignment = toDots(alignment);
                // Here an alignment equal to the printing width in dots is accepted;
                // createPrintArea rejects that value.
                if (originalAlignment < 0 || alignment > configuration.getPrintingWidth().toDots()) {
                    Utility.raiseIllegalException();
                }
            }
        }
        if (data == null) {
            throw new PosException(ErrorCode.Illegal);
        }
        checkNotBusy();

        // Height in dots ends up between 1 and 255: a height that rounds to 0 becomes 1, and one
        // that converts to 300 dots is rejected.
        int dotsHeight = toDots(height);
        if (dotsHeight == 0) {
            dotsHeight = 1;
        }
        if (dotsHeight > 255) {
            Utility.raiseIllegalException();
        }
        int dotsWidth = toDots(width);
        if (dotsWidth == 0) {
            dotsWidth = 1;
        }
        // Rotation is taken from the controller at call time, so the barcode follows the rotation
        // mode set at that point.
        final Rotation rotation = printController.getBarcodeRotation();
        // Uses the binary conversion and QR encoding last set through directIO.
        final PrintBarcodeMethod method = new PrintBarcodeMethod(data, symbology, new Size(dotsWidth, dotsHeight), alignment, textPosition, rotation, configuration, binaryConversion.getWithoutLog(), encoding.getWithoutLog(), properties.receiptStation);
        printController.sendMethod(method, properties.asyncMode.getWithoutLog());
    }

    void printStringInArea(final int station, @Nullable final String data, final int width, final int alignment) throws PosException {
        checkStation(station);
        // createPrintArea also runs the busy check, so a bad width, alignment or busy state is
        // reported before a null string.
        final BitmapMethod.Placement placement = createPrintArea(width, alignment);
        if (data == null) {
            throw new PosException(ErrorCode.Illegal);
        }
        final PrintBitmapCommand method = new PrintBitmapCommand(data, placement, configuration, printController.getBitmapRotation(), properties.receiptStation);
        printController.sendMethod(method, properties.asyncMode.getWithoutLog());
    }

    /**
     * 印刷エリアに画像を印刷する
     *
     * @param station ステーション
     *
     * @param bitmap  画像
     *
     * @param width   印刷エリア幅
     *
     * @param alignment アライメント
     *
     * @throws PosException 印刷エリアが大きすぎる、または他の操作でエラーが起きた場合.
     */
    void printBitmap(final int station, @Nullable final Bitmap bitmap, final int width, final int alignment) throws PosException {
        checkStation(station);
        final BitmapMethod.Placement placement = createPrintArea(width, alignment);
        // This busy check repeats the one inside createPrintArea, just before the bitmap command
        // is built.
        checkNotBusy();
        if (bitmap == null) {
            throw new PosException(ErrorCode.Illegal);
        }
        final PrintBitmapCommand method = new PrintBitmapCommand(bitmap, placement, configuration, printController.getBitmapRotation(), properties.receiptStation);
        printController.sendMethod(method, properties.asyncMode.getWithoutLog());
    }

    void printImmediate(final int station, @Nullable final String data) throws PosException {
        checkStation(station);
        if (data == null) {
            throw new PosException(ErrorCode.Illegal);
        }
        // Unlike printNormal, no busy check runs here; the text uses the current character set
        // with no binary conversion, and the shared buffers are passed along.
        final PrintImmediateCommand command = new PrintImmediateCommand(data, properties.characterSet.getWithoutLog(), BinaryConversion.None, properties.receiptStation, configuration, properties.mapMode.getWithoutLog(), printController.getRotation(), commandBuffers);
        printController.sendMethod(command, properties.asyncMode.getWithoutLog());
    }

    void printNormal(final int station, @Nullable final String data) throws PosException {
        checkStation(station);
        checkNotBusy();
        if (data == null) {
            throw new PosException(ErrorCode.Illegal);
        }
        // The busy check runs before the null check here, so a busy device reports Busy even for
        // null data.
        final PrintNormalCommand method = new PrintNormalCommand(data, properties.characterSet.getWithoutLog(), BinaryConversion.None, properties.receiptStation, configuration, properties.mapMode.getWithoutLog(), printController.getRotation(), commandBuffers);
        printController.sendMethod(method, properties.asyncMode.getWithoutLog());
    }

    /**
     * コマンドを送信する
     * @param station ステーション
     * @param command コマンド
     * @throws PosException 送信に失敗した場合
     */
    void rotatePrint(final int station, final int command) throws PosException {
        checkStation(station);
        checkNotBusy();
        // The line height for argument 1 from the receipt station settings is passed with the
        // rotation command.
        final int lineHeight = properties.receiptStation.stationSettings.getLineHeight(1);
        printController.applyCommand(command, properties.asyncMode.getWithoutLog(), lineHeight);
    }

    /**
     * プリンタのメモリにビットマップを登録する
     * @param alignment アライメント
     * @throws PosException 登録にエラーが発生した場合
     */
    void setBitmap(final int bitmapNumber, final int station, @Nullable final String fileName, final int width, final int alignment) throws PosException {
        checkStation(station);
        // The print area is checked before the bitmap number, so a bad width or alignment is
        // reported first; fileName is passed on even when it is null.
        final BitmapMethod.Placement area = createPrintArea(width, alignment);

        // This accepts bitmap number 0, while the Bitmap variant requires at least 1.
        if (bitmapNumber < 0 || bitmapNumber > 255) {
            throw new PosException(ErrorCode.Illegal, "bitmapNumberが範囲外");
        }

        checkNotBusy();
        final Rotation rotation = printController.getBitmapRotation();
        final SetBitmapCommand command = new SetBitmapCommand(fileName, bitmapNumber, area, configuration, rotation);
        printController.sendMethod(command, properties.asyncMode.getWithoutLog());
    }

    /**
     * プリンタのメモリにビットマップを登録する
     * @param bitmap 画像
     * @param bitmapNumber ビットマップ番号
     * @param station posprinter.PTR_S_RECEIPT固定
     * @param alignment ビットマップの配置
     * @param width 配置に使う印刷のための幅
     */
    void setBitmap(final int bitmapNumber, final int station, @Nullable final Bitmap bitmap, final int width, final int alignment) throws PosException {
        checkStation(station);
        final BitmapMethod.Placement area = createPrintArea(width, alignment);

        // The lower bound here is 1, unlike the String variant, which also accepts 0.
        if (bitmapNumber < 1 || bitmapNumber > 255) {
            throw new PosException(ErrorCode.Illegal, "bitmapNumberが範囲外");
        }

        checkNotBusy();

        final Rotation rotation = printController.getBitmapRotation();
        // The bitmap itself is not null-checked here; it goes to SetBitmapCommand as given.
        final SetBitmapCommand command = new SetBitmapCommand(bitmap, bitmapNumber, area, configuration, rotation);
        printController.sendMethod(command, properties.asyncMode.getWithoutLog());
    }

    /**
     * ロゴバッファに文字列を追加する
     * @param location 1または2。追加先のバッファを選ぶ
     * @throws PosException バッファへの追加に失敗した場合
     */
    void setLogo(final int location, @Nullable final String data) throws PosException {
        checkEnabled();
        // Location 1 chooses the top logo buffer and location 2 the bottom one. Text is only
        // buffered here, nothing is sent to the printer.
        if (location != 1 && location != 2) {
            throw new PosException(ErrorCode.Illegal);
        }
        if (data == null) {
            throw new PosException(ErrorCode.Illegal);
        }
        // The ternary picks the buffer, and the current character set and map mode are passed to
        // setText together with the text.
        checkNotBusy();
        (location == 1 ? commandBuffers.topLogo : commandBuffers.bottomLogo)
                .setText(data, BinaryConversion.None, properties.characterSet.getWithoutLog(), properties.receiptStation, configuration, properties.mapMode.getWithoutLog());

    }

    /**
     * Transaction mode を送信する
     * @param station ステーション
     * @param mode 各Transcaction modeの定数
     * @throws PosException だめだった場合
     */
    void transactionPrint(final int station, final int mode) throws PosException {
        checkStation(station);
        boolean isClose;
        // 11 opens a transaction and 12 closes and prints it; any other mode is rejected before
        // the busy check.
        switch (mode) {
            case 11:
                isClose = false;
                break;
            case 12:
                isClose = true;
                break;
            default:
                throw new PosException(ErrorCode.Illegal, "controlが範囲外");
        }
        checkNotBusy();

        if (isClose) {
            // Only closing a transaction takes the async flag; opening one sends nothing and takes
            // no mode.
            printController.printTransaction(properties.asyncMode.getWithoutLog());
        }
        else {
            printController.beginTransaction();
        }
    }

    void validateData(final int station, @Nullable final String data) throws PosException {
        checkStation(station);
        if (data == null) {
            throw new PosException(ErrorCode.Illegal);
        }
        // Only validates the text against the current character set, map mode and shared buffers;
        // nothing is sent, and no busy check runs, so it works while the printer is busy.
        RasterTextHelper.validateText(data,
                                   properties.characterSet.getWithoutLog(),
                                   BinaryConversion.None,
                                   properties.receiptStation,
                                   configuration,
                                   properties.mapMode.getWithoutLog(),
                                   commandBuffers);
    }

    //</editor-fold>

}
