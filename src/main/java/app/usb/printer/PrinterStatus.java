/*
 * Immutable snapshot of printer state as boolean flags plus a raw status value. The byte
 * constructor passes the status record to the specification's StatusParser, one call per flag. The
 * no-argument constructor gives the all-clear starting state. The package constructor copies
 * another status with a replaced printing flag, which StatusHolder uses. hasAnyError decides
 * whether PrinterClient sends, and sameStatusAs decides whether the listener hears of a change.
 */
package app.usb.printer;

import android.support.annotation.NonNull;

import app.device.profile.PrinterSpecification;

// ﾌﾟﾘﾝﾀ状態を構造化したクラス
public class PrinterStatus {
    private final boolean statusOffline;    // オフライン中
    private final boolean coverOpen;
    private final boolean paperEmpty;
    private final boolean paperLow;
    private final boolean autoStatusEnabled;
    private final boolean drawerOpen;
    private final boolean overheated;
    private final boolean error;
    private final boolean printing;
    private final boolean cutterError; // ｶｯﾀｴﾗｰ
    private final boolean recoverable;
    private final boolean unknownFlag;
    /**
     * PrinterClient compares this with the third byte of the last FS r command to detect the
     * printer's reply.
     */
    private final short rawStatus;

    // コンストラクタ
    public PrinterStatus(@NonNull byte[] bufStatus, @NonNull PrinterSpecification specification) throws PrinterException {
        // Arrays up to one byte shorter than getStatusLength() are accepted: with a length of 4, 3
        // bytes pass and 2 throw IllegalParameter with sub code 0.
        if (bufStatus.length < specification.getStatusLength() - 1) {
            throw new PrinterException(PrinterErrorCode.IllegalParameter, "", 0);
        }
        // Each flag is decoded by the parser the specification supplies, so the byte layout is
        // defined by that parser.
        StatusParser parser = specification.getStatusDecoder();
        this.statusOffline = parser.isStatusOffline(bufStatus);
        this.coverOpen = parser.isCoverOpen(bufStatus);
        this.paperEmpty = parser.isPaperEmpty(bufStatus);
        this.paperLow = parser.isPaperLow(bufStatus);
        this.autoStatusEnabled = parser.isAutoStatusEnabled(bufStatus);
        this.drawerOpen = parser.isDrawerOpen(bufStatus);
        this.overheated = parser.isOverheated(bufStatus);
        this.error = parser.isError(bufStatus);
        this.printing = parser.isPrinting(bufStatus);
        this.cutterError = parser.isCutterError(bufStatus);
        this.recoverable = parser.isRecoverable(bufStatus);
        this.unknownFlag = parser.isUnknownFlag(bufStatus);
        this.rawStatus = parser.parseRawStatus(bufStatus);
    }

    /**
     * All flags are false and the raw status is 0, so hasAnyError is false; StatusHolder and
     * PrinterClient start from this.
     */
    public PrinterStatus() {
        this.statusOffline = false;
        this.coverOpen = false;
        this.paperEmpty = false;
        this.paperLow = false;
        this.autoStatusEnabled = false;
        this.drawerOpen = false;
        this.overheated = false;
        this.error = false;
        this.printing = false;
        this.cutterError = false;
        this.recoverable = false;
        this.unknownFlag = false;
        this.rawStatus = 0;
    }

    // 更新時のﾍﾞﾂｻﾌﾞｼﾞｪｸﾄ作製ﾒｿｯﾄﾞ
    PrinterStatus(@NonNull PrinterStatus ps, boolean printing) {
        // Everything but printing is copied; snapshot passes false, and waitForReply passes
        // whether a printing report arrived.
        this.printing = printing;
        this.statusOffline = ps.statusOffline;
        this.coverOpen = ps.coverOpen;
        this.paperEmpty = ps.paperEmpty;
        this.paperLow = ps.paperLow;
        this.autoStatusEnabled = ps.autoStatusEnabled;
        this.drawerOpen = ps.drawerOpen;
        this.overheated = ps.overheated;
        this.error = ps.error;
        this.cutterError = ps.cutterError;
        this.recoverable = ps.recoverable;
        this.unknownFlag = ps.unknownFlag;
        this.rawStatus = ps.rawStatus;
    }

    // region ｹﾞｯﾀ
    public boolean getStatusOffline() {
        return statusOffline;
    }

    public boolean getCoverOpen() {
        return coverOpen;
    }

    public boolean getPaperEmpty() {
        return paperEmpty;
    }

    public boolean getPaperLow() {
        return paperLow;
    }

    public boolean getAutoStatusEnabled() {
        return autoStatusEnabled;
    }

    public boolean getDrawerOpen() {
        return this.drawerOpen;
    }

    public boolean getOverheated() {
        return overheated;
    }

    public boolean getError() {
        return error;
    }

    public boolean getPrinting() {
        return printing;
    }

    public boolean getCutterError() {
        return cutterError;
    }

    public boolean getRecoverable() {
        return recoverable;
    }

    public boolean getUnknownFlag() {
        return unknownFlag;
    }
    // endregion

    public boolean hasAnyError() {
        // Counts cover, drawer, overheat, error, offline, paper low and recoverable. Paper empty,
        // cutter error, printing, auto status and the unknown flag do not stop sendCommand.
        return coverOpen || drawerOpen || overheated || error || statusOffline || paperLow || recoverable;
    }

    short getRawStatus() {
        return rawStatus;
    }

    // ステータスが同じか
    boolean sameStatusAs(@NonNull PrinterStatus rhs) {
        // Compares every boolean flag but not rawStatus, so two statuses that differ only in the
        // raw value count as the same.
        if (this.coverOpen != rhs.coverOpen) {
            return false;
        }
        if (this.drawerOpen != rhs.drawerOpen) {
            return false;
        }
        if (this.overheated != rhs.overheated) {
            return false;
        }
        if (this.printing != rhs.printing) {
            return false;
        }
        if (this.paperEmpty != rhs.paperEmpty) {
            return false;
        }
        if (this.statusOffline != rhs.statusOffline) {
            return false;
        }
        if (this.error != rhs.error) {
            return false;
        }
        if (this.paperLow != rhs.paperLow) {
            return false;
        }
        if (this.autoStatusEnabled != rhs.autoStatusEnabled) {
            return false;
        }
        if (this.recoverable != rhs.recoverable) {
            return false;
        }
        if (this.unknownFlag != rhs.unknownFlag) {
            return false;
        }
        if (this.cutterError != rhs.cutterError) {
            return false;
        }
        return true;
    }
}
