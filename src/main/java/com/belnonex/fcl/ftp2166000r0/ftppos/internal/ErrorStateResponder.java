/*
 * Keeps the last printer error as an OPOS-style message text and level, both replaced on each
 * updateStatus call and read back through the getters. updateStatus converts the printer's error
 * code and status with Utility.getErrorCodeAndExtended, then maps the result to a fixed text and a
 * level from 1 to 3. Every read and write takes the instance lock, so a getter never sees a
 * half-applied update.
 */
package com.belnonex.fcl.ftp2166000r0.ftppos.internal;

import android.support.annotation.NonNull;

import app.usb.printer.PrinterErrorCode;
import app.usb.printer.PrinterStatus;

/**
 * プリンターから受けたエラーから、OPOSのエラー情報に対応したエラー応答を生成します。
 */
final class ErrorStateResponder {

	/**
	 * Serves both as the message shown for a timeout and as the marker that isTimeout compares
	 * against.
	 */
	@NonNull
	private static final String TIMEOUT_TEXT = "Timeout";

	/**
	 * Empty means no error, and it stays empty until an update reports one.
	 */
	@NonNull
	private String message = "";
	
	/**
	 * Level 1 goes with no error or a timeout, 2 with most conditions, and 3 with hardware and
	 * power supply errors.
	 */
	private int messageLevel = 1;
	
	/**
	 * プリンターから受け取ったエラー情報を分析し、対応するOPOSのエラー情報を設定します。
	 *
	 * @param code プリンターから受け取ったエラーコード
	 * @param response プリンターから受け取ったステータス
	 */
	void updateStatus(@NonNull final PrinterErrorCode code, @NonNull final PrinterStatus response) {
		
		synchronized (this) {
			final ErrorCodes errorCodes = Utility.getErrorCodeAndExtended(code, response);

			switch (errorCodes.mErrorCode) {
			case NoHardware:
				message = "Offline";
				messageLevel = 2;
				break;
			case Extended:
				switch (errorCodes.mErrorCodeExtended) {
				case CoverOpen:
					message = "Cover Open";
					messageLevel = 2;
					break;
				case RecEmpty:
					message = "Paper End";
					messageLevel = 2;
					break;
				case HardwareError:
					message = "Hardware Error";
					messageLevel = 3;
					break;
				case PowerSupplyError:
					message = "Power Supply Error";
					messageLevel = 3;
					break;
				case HeadTooHot:
					message = "Head Hot";
					messageLevel = 2;
					break;
				case CutterError:
					message = "Cutter Error";
					messageLevel = 2;
					break;
				case MarkError:
					message = "Mark Error";
					messageLevel = 2;
					break;
				case PresenterError:
					message = "Presenter Error";
					messageLevel = 2;
					break;
				// Extended codes without a case here, such as None, clear the error.
				default:
					message = "";
					messageLevel = 1;
				}
				break;
			case Timeout:
				message = TIMEOUT_TEXT;
				messageLevel = 1;
				break;
			case Success:
			default:
				message = "";
				messageLevel = 1;
			}
		}
	}

	/**
	 * 前回ステータス取得で発行したエラーメッセージを取得します。
	 *
	 * @return 前回発行したエラーメッセージが返ります。
	 */
	@NonNull
	String getErrorString() {
		synchronized (this) {
			return message;
		}
	}

	/**
	 * エラーが起きたステーションを取得します
	 *
	 * @return 固定値 2 が返ります。
	 */
	int getErrorStation() {
		synchronized (this) {
			// The station is constant and does not depend on the last status.
			return 2;
		}
	}

	/**
	 * 前回ステータス取得で発行したエラーレベルを取得します。
	 *
	 * @return 前回発行したエラーレベルが返ります。
	 */
	int getErrorLevel() {
		synchronized (this) {
			return messageLevel;
		}
	}

	/**
	 * 通信障害状態を判定します。
	 *
	 * @return 通信障害の場合 true を、それ以外の場合は false が返ります。
	 */
	boolean isTimeout() {
		synchronized (this) {
			// A compareTo result of zero means the strings are equal, so this is true only while
			// the last update set exactly this text.
			return message.compareTo(ErrorStateResponder.TIMEOUT_TEXT) == 0;
		}
	}
}
