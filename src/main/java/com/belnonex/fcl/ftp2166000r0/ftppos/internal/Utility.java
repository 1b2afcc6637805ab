/*
 * Static helpers for the printer service: size and line arithmetic from the model specification,
 * conversion between logical units and the device's 0.1 mm units, building the offline command
 * bytes, and turning a printer error code plus status into the OPOS error pair. The column and
 * sideways calculations take the character width from findPreferredSize. ErrorStateResponder
 * relies on getErrorCodeAndExtended for its mapping. The class holds no state beyond the inch
 * constant.
 */
package com.belnonex.fcl.ftp2166000r0.ftppos.internal;

import android.support.annotation.NonNull;
import android.util.Size;

import app.usb.printer.PrinterErrorCode;
import app.usb.printer.PrinterStatus;
import app.device.profile.ModelId;
import app.device.profile.PrinterSpecification;
import app.device.profile.ResolutionSpec;

import com.belnonex.fcl.ftp2166000r0.ftppos.PosException;

import java.util.List;

/***
 * ユーティリティメソッドを集約したクラス
 */
public final class Utility {
	
	/*** スリープ */
	static void sleepMillis(final int millis) {
		// An interrupt cuts the sleep short and is only reported through Debug.raiseAssertion.
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Debug.raiseAssertion("\u30b9\u30ea\u30fc\u30d7\u3067\u4f8b\u5916");
		}
	}
	
	/**
	 * デバイスの面幅を求めます
	 * @param printerSpec 機種仕様
	 * @return 面サイズ
	 */
	@NonNull
	static Size findPreferredSize(@NonNull final PrinterSpecification printerSpec) {
		final List<Size> availables = printerSpec.getCapabilities().getSizes();
		// The capability list must be non-empty, as get(0) throws otherwise; its first entry is
		// the fallback when FontMetrics.cellSize is not among the sizes.
		Size result = availables.get(0);
		for (final Size size : availables) {
			if (size.equals(FontMetrics.cellSize)) {
				result = FontMetrics.cellSize;
				break;
			}
		}
		return result;
	}
	 
	/**
	 * 印字幅に入る桁数を求めます
	 * @param printingWidth 印字幅(ドット)
	 * @param printerSpec 機種仕様
	 * @return 桁数
	 */
	static int computeColumnCount(final int printingWidth, @NonNull final PrinterSpecification printerSpec) {
		final int width = Utility.findPreferredSize(printerSpec).getWidth();
		// Integer division drops leftover dots, so a width of 580 with 12-dot cells gives 48
		// columns.
		return printingWidth / width;
	}
	
	/**
	 * 回転印字の1行に入る文字数を求めます<br>
	 * 改行スペース設定が無いモデルは0を返却します
	 * @param printingWidth 印字幅(ドット)
	 * @param columnCount 設定中の桁数
	 * @param printerSpec 機種仕様
	 * @return 回転印字の1行の文字数
	 */
	static int computeSidewaysMaxChars(final int printingWidth, final int columnCount, @NonNull final PrinterSpecification printerSpec) {
		if (!printerSpec.getCapabilities().isLineSpacingSupported()) {
			return 0;
		}
		// Example: a 576-dot width with 48 columns gives 12-dot characters, so a spacing of 240
		// yields 20 characters. columnCount must lie between 1 and printingWidth, or the divisor
		// becomes zero and an ArithmeticException is thrown.
		int sidewaysLength = 0;
		// Looks up the resolution whose id equals the printing width; if none matches, the length
		// stays 0 and the result is 0.
		for (final ResolutionSpec spec : printerSpec.getProfile().getModes().values()) {
			if (spec.getId() == printingWidth) {
				sidewaysLength = spec.getSpacing();
				break;
			}
		}
		// Both divisions are integer: printingWidth / columnCount is the character width.
		return sidewaysLength / (printingWidth / columnCount);
	}
	
	/**
	 * デバイスの行数を求めます<br>
	 * 改行スペース設定が無いモデルは0を返却します
	 * @param length 紙長(文字単位)
	 * @param lines 設定中の連結印刷設定
	 * @param printerSpec 機種仕様
	 * @return 行数
	 */
	static int countLines(final int length, final int lines, @NonNull final PrinterSpecification printerSpec) {
		if (!printerSpec.getCapabilities().isLineSpacingSupported()) {
			return 0;
		}
		// Guards the division below, which would throw for zero lines.
		if (lines < 1) {
			Debug.raiseAssertion("\u3042\u308a\u3048\u306a\u3044\u6539\u884c\u91cf");
			return 0;
		}
		// Example: length 10 over 3 lines gives 3. Length 9 also gives 3, but it divides exactly,
		// so the count drops to 2 when the model does not count the trailing line.
		int count = length / lines;
		if ((length % lines) == 0 && !printerSpec.getCapabilities().isTrailingLineCounted()) {
			count--;
		}
		return count;
	}
	 
	/**
	 * バイトをUnsignedに変換します
	 * @param value バイト
	 * @return 変換値
	 */
	public static int convertToUnsigned(final byte value) {
		// Masking keeps the low eight bits without sign extension, so byte -1 becomes 255.
		return 0xFF & value;
	}
	
	/*** メッセージ付きでIllegalエラーにします */
	static void raiseIllegalWithMessage(@NonNull final String message) throws PosException {
		throw new PosException(ErrorCode.Illegal, message);
	}
	
	/*** Illegalエラーにします */
	public static void raiseIllegalException() throws PosException {
		throw new PosException(ErrorCode.Illegal);
	}
	
	/**
	 * 指定の単位をデバイスの0.1mm単位に変換します
	 * @param value 変換値
	 * @param mapMode 元単位
	 * @param scale 設定中の縮尺
	 * @return 変換値(0.1mm単位)
	 */
	static int toDeviceUnits(final int value, final int mapMode, final int scale) {
		// mapMode 1 passes through, and modes 2 to 4 multiply by the current scale and truncate
		// toward zero when cast. With scale 10, mode 4 turns 100 into 10, and modes 2 and 3 turn
		// 1440 and 1000 into values near 254 before truncation. An unknown mode is reported
		// through Debug.raiseAssertion and, if that returns, the value comes back unconverted.
		switch (mapMode) {
			case 1:
				return value;
			case 2:
				return (int) (value * Utility.MM_PER_INCH / ((1.0 / scale) * 1440.0));
			case 3:
				return (int) (((double) value) * scale / 1000.0 * Utility.MM_PER_INCH);
			case 4:
				return (int) (((double) value) * scale / 100.0);
			default:
				Debug.raiseAssertion("mapMode\u304c\u7bc4\u56f2\u5916");
		}
		return value;
	}
	
	/**
	 * デバイスの0.1mm単位の値を指定の単位に変換します
	 * @param value 変換値(0.1mm単位)
	 * @param mapMode 元単位
	 * @param scale 変換後の縮尺
	 * @return 変換値
	 */
	static int toLogicalUnits(final int value, final int mapMode, final int scale) {
		// Inverts toDeviceUnits for the same mode and scale up to truncation, so with scale 10,
		// mode 4 turns 10 back into 100. A scale of zero divides a double by zero, which does not
		// throw.
		switch (mapMode) {
			case 1:
				return value;
			case 2:
				return (int) ((((double) value) / scale * 1440.0 / Utility.MM_PER_INCH));
			case 3:
				return (int) ((((double) value) / scale * 1000.0 / Utility.MM_PER_INCH));
			case 4:
				return (int) ((((double) value) / scale * 100.0));
			default:
				Debug.raiseAssertion("mapMode\u304c\u7bc4\u56f2\u5916");
		}
		return value;
	}
	
	/**
	 * オフライン状態化に指示する為のバイトコードを構築します
	 * @param enable Trueならオフライン化を指示するコマンドを構築します
	 * @param printerSpec 機種仕様
	 * @return バイトコード
	 */
	@NonNull
	static byte[] buildCommand(@NonNull final PrinterSpecification printerSpec, final boolean enable) {
		// This model gets a four-byte command ending in a zero byte and every other model gets
		// three bytes; in both, only the third byte depends on enable.
		if (printerSpec.getModel() == ModelId.Ftp_62hWsl001) {
			final byte[] command = new byte[4];
			command[0] = 28;
			command[1] = (byte) 's';
			if (enable) {
				command[2] = (byte) '2';
			} else {
				command[2] = (byte) 'x';
			}
			command[3] = 0;
			return command;
		} else {
			final byte[] command = new byte[3];
			command[0] = 27;
			command[1] = (byte) 's';
			if (enable) {
				command[2] = (byte) 'b';
			} else {
				command[2] = (byte) 'a';
			}
			return command;
		}
	}
	
	private static final double MM_PER_INCH = 25.4;
	
	@NonNull
	public static ErrorCodes getErrorCodeAndExtended(@NonNull final PrinterErrorCode errorCode, @NonNull final PrinterStatus printerStatus) {
		// Connection failures map to NoHardware, and unexpected codes are reported through
		// Debug.raiseAssertion and answered with Failure.
		switch (errorCode) {
			case Disconnected:
			case NotFoundDevice:
			case FailedConnectingPrinter:
				return new ErrorCodes(ErrorCode.NoHardware, ErrorCodeExtended.None);
			case Timeout:
				return new ErrorCodes(ErrorCode.Timeout, ErrorCodeExtended.None);
			case IllegalParameter:
				// 通信ライブラリにパラメーターエラーを渡している場合に
				Debug.raiseAssertion("\u901a\u4fe1\u30e9\u30a4\u30d6\u30e9\u30ea\u306b\u6e21\u3059\u30d1\u30e9\u30e1\u30fc\u30bf\u30fc\u30a8\u30e9\u30fc");
				return new ErrorCodes(ErrorCode.Failure, ErrorCodeExtended.None);
			case NoPermissionOrNotSupported:
				return new ErrorCodes(ErrorCode.NoService, ErrorCodeExtended.None);
			case PrinterError:
				// Leaves the switch so the status flags below pick the extended code. They are
				// tested in a fixed order and the first true one wins, so a status that is both
				// overheated and has its cover open yields HardwareError.
				break;
			case None:
				return new ErrorCodes(ErrorCode.Success, ErrorCodeExtended.None);
			default:
				Debug.raiseAssertion("\u60f3\u5b9a\u5916\u306e\u30a8\u30e9\u30fc");
				return new ErrorCodes(ErrorCode.Failure, ErrorCodeExtended.None);
		}
		
		// 優先順位
		// 1.過熱	ExtendedErrorにHWError
		// 2.電圧低下	ExtendedErrorにPsuError
		// 3.ヘッド過熱	ExtendedErrorにHeadHot
		// 4.カッターエラー	ExtendedErrorにCutterError
		// 5.リカバリー可能エラー	ExtendedErrorにPresenterError
		// 6.印字エラー	ExtendedErrorにMarkError
		// 7.カバー	ExtendedErrorにCoverOpen
		// 8.紙切れ	ExtendedErrorにRecEmpty
		if (printerStatus.getOverheated()) {
			return new ErrorCodes(ErrorCode.Extended, ErrorCodeExtended.HardwareError);
		}
		if (printerStatus.getPaperLow()) {
			return new ErrorCodes(ErrorCode.Extended, ErrorCodeExtended.PowerSupplyError);
		}
		if (printerStatus.getError()) {
			return new ErrorCodes(ErrorCode.Extended, ErrorCodeExtended.HeadTooHot);
		}
		if (printerStatus.getDrawerOpen()) {
			return new ErrorCodes(ErrorCode.Extended, ErrorCodeExtended.CutterError);
		}
		if (printerStatus.getRecoverable()) {
			return new ErrorCodes(ErrorCode.Extended, ErrorCodeExtended.PresenterError);
		}
		if (printerStatus.getPrinting()) {
			return new ErrorCodes(ErrorCode.Extended, ErrorCodeExtended.MarkError);
		}
		if (printerStatus.getCoverOpen()) {
			return new ErrorCodes(ErrorCode.Extended, ErrorCodeExtended.CoverOpen);
		}
		if (printerStatus.getStatusOffline()) {
			return new ErrorCodes(ErrorCode.Extended, ErrorCodeExtended.RecEmpty);
		}
		
		// Reached when a PrinterError arrives with none of the checked flags set.
		Debug.raiseAssertion("\u60f3\u5b9a\u5916\u306e\u30a8\u30e9\u30fc");
		return new ErrorCodes(ErrorCode.Failure, ErrorCodeExtended.None);
	}
}
