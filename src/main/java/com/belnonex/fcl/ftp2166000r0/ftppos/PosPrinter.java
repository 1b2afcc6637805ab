package com.belnonex.fcl.ftp2166000r0.ftppos;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.belnonex.fcl.ftp2166000r0.ftppos.events.DirectIOEvent;
import com.belnonex.fcl.ftp2166000r0.ftppos.events.DirectIOListener;
import com.belnonex.fcl.ftp2166000r0.ftppos.events.ErrorEvent;
import com.belnonex.fcl.ftp2166000r0.ftppos.events.ErrorListener;
import com.belnonex.fcl.ftp2166000r0.ftppos.events.OutputCompleteEvent;
import com.belnonex.fcl.ftp2166000r0.ftppos.events.OutputCompleteListener;
import com.belnonex.fcl.ftp2166000r0.ftppos.events.StatusUpdateEvent;
import com.belnonex.fcl.ftp2166000r0.ftppos.events.StatusUpdateListener;
import com.belnonex.fcl.ftp2166000r0.ftppos.internal.Debug;
import com.belnonex.fcl.ftp2166000r0.ftppos.internal.ErrorCode;
import com.belnonex.fcl.ftp2166000r0.ftppos.internal.EventCallbacks;
import com.belnonex.fcl.ftp2166000r0.ftppos.internal.EventListenerLists;
import com.belnonex.fcl.ftp2166000r0.ftppos.internal.InternalErrorEvent;
import com.belnonex.fcl.ftp2166000r0.ftppos.internal.PosPrinterBeforeClaim;
import com.belnonex.fcl.ftp2166000r0.ftppos.internal.SimplePropertyGenerator;

import org.jetbrains.annotations.NotNull;

/**
 * POSプリンタ機能を提供するクラスです。
 */
public final class PosPrinter {

	/**
	 * Null means the printer is not open. open() sets it, close() clears it, and almost every
	 * public method throws ErrorCode.Closed while it is null.
	 */
	@Nullable
	private PosPrinterBeforeClaim beforeClaim = null;

	/**
	 * Listener lists live on this object, not in the open session, so registered listeners stay
	 * across close() and a later open().
	 */
	@NonNull
	private final EventListenerLists listeners = new EventListenerLists();

	/**
	 * These callbacks are handed to the session in claim(), which is how device events reach the
	 * listeners registered here.
	 */
	private final EventCallbacks callbacks = new EventCallbacks() {
		@Override
		public void fireDirectIOEvent(@NotNull DirectIOEvent event) {
			// Listeners are read from the shared EventListenerLists at fire time, so a listener
			// added or removed by add/remove calls takes effect from the next event on.
			for (DirectIOListener target : listeners.mDirectIOListeners.getAll()) {
				target.directIOOccurred(event);
			}
		}

		@Override
		public void fireErrorEvent(@NotNull ErrorEvent baseEvent) {
			// Error events must be InternalErrorEvent because the state is updated before
			// listeners run and marked fired after; any other type is reported through Debug and
			// dropped without reaching listeners.
			if (!(baseEvent instanceof InternalErrorEvent)) {
				Debug.raiseAssertion("InternalErrorEvent型インスタンスじゃない");
				return;
			}
			InternalErrorEvent event = (InternalErrorEvent) baseEvent;
			// The error state is set before listeners see the event, so listeners read the updated
			// state.
			event.updateToErrorState();

			for (ErrorListener target : listeners.mErrorListeners.getAll()) {
				target.errorOccurred(baseEvent);
			}

			// setFired runs only after every listener has returned; if a listener throws, the
			// event is never marked fired.
			event.setFired();
		}

		@Override
		public void fireOutputCompleteEvent(@NotNull OutputCompleteEvent event) {
			for (OutputCompleteListener target : listeners.mOutputCompleteListeners.getAll()) {
				target.outputCompleteOccurred(event);
			}
		}

		@Override
		public void fireStatusUpdateEvent(@NotNull StatusUpdateEvent event) {
			for (StatusUpdateListener target : listeners.mStatusUpdateListeners.getAll()) {
				target.statusUpdateOccurred(event);
			}
		}
	};

	/**
	 * デバイスが「排他占有モード」で動作しているか否かを示す値を取得します。
	 *
	 * @return デバイスが「排他占有モード」で動作していればtrue、そうでなければfalse
	 * @throws PosException POSデバイスサービスでエラーが発生した場合
	 */
	public boolean getClaimed() throws PosException {
		if (beforeClaim != null) {
			return beforeClaim.getClaimedWithLog();
		}
		throw new PosException(ErrorCode.Closed);
	}

	/**
	 * デバイスのイネーブル状態を取得します。
	 *
	 * @return true:デバイスがイネーブル状態、false:デバイスがディセーブル状態
	 * @throws PosException POSデバイスサービスでエラーが発生した場合
	 */
	public boolean getDeviceEnabled() throws PosException {
		if (beforeClaim != null) {
			return beforeClaim.getDeviceEnabled();
		}
		throw new PosException(ErrorCode.Closed);
	}

	/**
	 * デバイスのイネーブル・ディセーブルを設定します。
	 *
	 * @param deviceEnabled true:デバイスをイネーブルにする
	 *                      false:デバイスをディセーブルにする
	 * @throws PosException POSデバイスサービスでエラーが発生した場合
	 */
	public void setDeviceEnabled(boolean deviceEnabled) throws PosException {
		if (beforeClaim != null) {
			beforeClaim.setDeviceEnabled(deviceEnabled);
			return;
		}
		throw new PosException(ErrorCode.Closed);
	}

	/**
	 * POSデバイスサービスの説明を取得します。
	 *
	 * @return POSデバイスサービスの説明文字列
	 */
	@NonNull
	public String getDescription() {
		try {
			// Description and version come from SimplePropertyGenerator and do not need an open
			// session, so these work before open().
			return (String) SimplePropertyGenerator.generateDescription().getWithLog();
		} catch (PosException e) {
			// A PosException here is treated as impossible; if it happens it is reported through
			// Debug and an empty string is returned so the method keeps its non-null contract.
			Debug.raiseAssertion("ここには来ないはず");
			return "";
		}
	}

	/**
	 * POSデバイスサービスのバージョン番号を取得します。
	 *
	 * @return バージョン番号
	 */
	public int getVersion() {
		try {
			return (Integer) SimplePropertyGenerator.generateVersion().getWithLog();
		} catch (PosException e) {
			// Same as above; 0 is returned as the version when the impossible exception occurs.
			Debug.raiseAssertion("ここには来ないはず");
			return 0;
		}
	}

	/**
	 * すべてのイベントの発行を停止させるかどうかを示す値を取得します。
	 *
	 * @return true : イベント発行を停止する
	 * false : イベント発行を停止しない
	 * @throws PosException POSデバイスサービスでエラーが発生した場合
	 */
	public boolean getFreezeEvents() throws PosException {
		if (beforeClaim != null) {
			return beforeClaim.getFreezeEvents();
		}
		throw new PosException(ErrorCode.Closed);
	}

	/**
	 * すべてのイベントの発行を停止させるかどうかを示す値を設定します。<br>
	 * Open後に使用できます。
	 *
	 * @throws PosException POSデバイスサービスでエラーが発生した場合
	 */
	public void setFreezeEvents(boolean freezeEvents) throws PosException {
		if (beforeClaim != null) {
			beforeClaim.setFreezeEvents(freezeEvents);
			return;
		}
		throw new PosException(ErrorCode.Closed);
	}

	/**
	 * POSデバイスの状態を取得します。
	 *
	 * @return int 現在の状態（Open前は1）
	 */
	public int getState() {
		// Before open this returns the fixed state value 1 instead of throwing, unlike the other
		// getters.
		return (beforeClaim == null) ? PosConst.S_CLOSED : beforeClaim.getState();
	}

	/**
	 * デバイスを排他占有モードにします。
	 *
	 * @param timeout タイムアウト [ミリ秒]
	 * @throws PosException POSデバイスサービスでエラーが発生した場合
	 */
	public void claim(int timeout) throws PosException {
		if (beforeClaim != null) {
			// Passing this and the callbacks ties events from the claimed device to the listeners
			// of this instance.
			beforeClaim.claim(this, callbacks, timeout);
		} else {
			throw new PosException(ErrorCode.Closed);
		}
	}

	/**
	 * デバイスとPOSデバイスサービスの接続を閉じます。<br>
	 * 排他占有中であれば先に解放します。
	 *
	 * @throws PosException POSデバイスサービスでエラーが発生した場合
	 */
	public void close() throws PosException {
		if (beforeClaim != null) {
			// The non-logging getter is used here, unlike getClaimed(), which logs.
			if (beforeClaim.getClaimedWithoutLog()) {
				beforeClaim.release();
			}
			// Clearing beforeClaim is what makes every other method throw ErrorCode.Closed and
			// lets open() succeed again; the claim check above uses the non-logging getter, so
			// closing adds no claimed-state log entry.
			beforeClaim = null;
		} else {
			throw new PosException(ErrorCode.Closed);
		}
	}

	/**
	 * 当該メ－カ固有の情報のやりとりを行います。
	 *
	 * @param command コマンド
	 * @param data    データの入力/出力バッファ
	 * @param object  コマンドの補足情報
	 * @throws PosException POSデバイスサービスでエラーが発生した場合
	 */
	public void directIO(int command, int[] data, Object object) throws PosException {
		if (beforeClaim != null) {
			// data serves as both input and output buffer, so the caller may find its contents
			// changed after the call.
			beforeClaim.directIO(command, data, object);
		} else {
			throw new PosException(ErrorCode.Closed);
		}
	}

	/**
	 * デバイスの排他占有を解放します。
	 *
	 * @throws PosException POSデバイスサービスでエラーが発生した場合
	 */
	public void release() throws PosException {
		if (beforeClaim != null) {
			beforeClaim.release();
		} else {
			throw new PosException(ErrorCode.Closed);
		}
	}

	/**
	 * デバイス接続のためにPOSデバイスサービスオブジェクトの初期化を行います。
	 *
	 * @param config  デバイス接続設定
	 * @param context Context
	 * @throws PosException 既にOpen済みの場合
	 */
	public void open(@Nullable PrinterConfiguration config, @Nullable Context context) throws PosException {
		// A second open without close is rejected with ErrorCode.Illegal so an existing session,
		// possibly claimed, is not silently replaced.
		if (beforeClaim == null) {
			beforeClaim = new PosPrinterBeforeClaim(config, context);
		} else {
			throw new PosException(ErrorCode.Illegal, "Opened");
		}
	}

	/**
	 * 「DirectIOイベント」リスナーを追加します。
	 * イベントの引数はDirectIOEventです。
	 *
	 * @param listener 追加するリスナー
	 */
	public void addDirectIOListener(@Nullable DirectIOListener listener) {
		// Null listeners are accepted by the signature; how a null is stored or removed depends on
		// the listener list.
		listeners.mDirectIOListeners.add(listener);
	}

	/**
	 * 「DirectIOイベント」リスナーを削除します。
	 * イベントの引数はDirectIOEventです。
	 *
	 * @param listener 削除するリスナー
	 */
	public void removeDirectIOListener(@Nullable DirectIOListener listener) {
		listeners.mDirectIOListeners.remove(listener);
	}

	/**
	 * 「StatusUpdateイベント」リスナーを追加します。
	 * イベントの引数はStatusUpdateEventです。
	 *
	 * @param listener 追加するリスナー
	 */
	public void addStatusUpdateListener(@Nullable StatusUpdateListener listener) {
		listeners.mStatusUpdateListeners.add(listener);
	}

	/**
	 * 「StatusUpdateイベント」リスナーを削除します。
	 * イベントの引数はStatusUpdateEventです。
	 *
	 * @param listener 削除するリスナー
	 */
	public void removeStatusUpdateListener(@Nullable StatusUpdateListener listener) {
		listeners.mStatusUpdateListeners.remove(listener);
	}

	/**
	 * 用紙送りを行います。
	 *
	 * @param unitNumber 用紙送りの種類
	 * @throws PosException POSデバイスサービスでエラーが発生した場合
	 */
	public void markFeed(int unitNumber) throws PosException {
		if (beforeClaim != null) {
			beforeClaim.markFeed(unitNumber);
		} else {
			throw new PosException(ErrorCode.Closed);
		}
	}

	/**
	 * デバイスの電源状態を取得します。
	 *
	 * @return デバイスの電源状態（Claim前は2000）
	 * @throws PosException POSデバイスサービスでエラーが発生した場合
	 */
	public int getPowerState() throws PosException {
		if (beforeClaim != null) {
			// When open but not claimed, the power state is PS_UNKNOWN (2000) and the session
			// is not queried.
			if (!beforeClaim.getClaimedWithoutLog()) {
				return PosConst.PS_UNKNOWN;
			}
			return beforeClaim.getPowerState();

		} else {
			throw new PosException(ErrorCode.Closed);
		}
	}

	/**
	 * 電源通知設定を取得します。
	 *
	 * @return 電源通知設定
	 * @throws PosException POSデバイスサービスでエラーが発生した場合
	 */
	public int getPowerNotify() throws PosException {
		if (beforeClaim != null) {
			return beforeClaim.getPowerNotify();
		} else {
			throw new PosException(ErrorCode.Closed);
		}
	}

	/**
	 * 電源通知設定を指定します。
	 *
	 * @param value 電源通知設定
	 * @throws PosException POSデバイスサービスでエラーが発生した場合
	 */
	public void setPowerNotify(int value) throws PosException {
		if (beforeClaim != null) {
			beforeClaim.setPowerNotify(value);
		} else {
			throw new PosException(ErrorCode.Closed);
		}
	}

	/**
	 * プリンタが使用している文字コードの値を取得します。
	 *
	 * @return 文字コード
	 * @throws PosException POSデバイスサービスでエラーが発生した場合
	 */
	public int getCharacterSet() throws PosException {
		if (beforeClaim != null) {
			return beforeClaim.getCharacterSet();
		} else {
			throw new PosException(ErrorCode.Closed);
		}
	}

	/**
	 * プリンタが使用する文字コードの値を設定します。
	 *
	 * @param characterSet 文字コード
	 * @throws PosException POSデバイスサービスでエラーが発生した場合
	 */
	public void setCharacterSet(int characterSet) throws PosException {
		if (beforeClaim != null) {
			beforeClaim.setCharacterSet(characterSet);
		} else {
			throw new PosException(ErrorCode.Closed);
		}
	}

	/**
	 * 用紙カバーが開いているか否かを示す値を取得します。
	 *
	 * @return true<br>用紙カバーが開き状態のとき<br>
	 * false<br>用紙カバーが閉じ状態のとき<br>
	 * @throws PosException POSデバイスサービスでエラーが発生した場合
	 */
	public boolean getCoverOpen() throws PosException {
		if (beforeClaim != null) {
			return beforeClaim.getCoverOpen();
		} else {
			throw new PosException(ErrorCode.Closed);
		}
	}

	/**
	 * マッピングモードの値を取得します。
	 *
	 * @return マッピングモード
	 * @throws PosException POSデバイスサービスでエラーが発生した場合
	 */
	public int getMapMode() throws PosException {
		if (beforeClaim != null) {
			return beforeClaim.getMapMode();
		} else {
			throw new PosException(ErrorCode.Closed);
		}
	}

	/**
	 * マッピングモードの値を設定します。
	 *
	 * @param mapMode マッピングモード
	 * @throws PosException POSデバイスサービスでエラーが発生した場合
	 */
	public void setMapMode(int mapMode) throws PosException {
		if (beforeClaim != null) {
			beforeClaim.setMapMode(mapMode);
		} else {
			throw new PosException(ErrorCode.Closed);
		}
	}

	/**
	 * 記録紙が空の状態か否かを示す値を取得します。
	 *
	 * @return true<br>記録紙がない状態のとき<br>
	 * false<br>記録紙がある状態のとき<br>
	 * @throws PosException POSデバイスサービスでエラーが発生した場合
	 */
	public boolean getRecEmpty() throws PosException {
		if (beforeClaim != null) {
			return beforeClaim.getRecEmpty();
		} else {
			throw new PosException(ErrorCode.Closed);
		}
	}

	/**
	 * 文字の印字品質を切り替える値を取得します。
	 *
	 * @return true<br>文字の印字品質が高品質のとき<br>
	 * false<br>文字の印字品質が標準品質のとき<br>
	 * @throws PosException POSデバイスサービスでエラーが発生した場合
	 */
	public boolean getRecLetterQuality() throws PosException {
		if (beforeClaim != null) {
			return beforeClaim.getRecLetterQuality();
		} else {
			throw new PosException(ErrorCode.Closed);
		}
	}

	/**
	 * 文字の印字品質を切り替える値を設定します。
	 *
	 * @param recLetterQuality true<br>文字の印字品質を高品質にする<br>
	 *                         false<br>文字の印字品質を標準品質にする<br>
	 * @throws PosException POSデバイスサービスでエラーが発生した場合
	 */
	public void setRecLetterQuality(boolean recLetterQuality) throws PosException {
		if (beforeClaim != null) {
			beforeClaim.setRecLetterQuality(recLetterQuality);
		} else {
			throw new PosException(ErrorCode.Closed);
		}
	}

	/**
	 * 1行に印字可能な文字数を取得します。
	 *
	 * @return 1行に印字可能な文字数
	 * @throws PosException POSデバイスサービスでエラーが発生した場合
	 */
	public int getRecLineChars() throws PosException {
		if (beforeClaim != null) {
			return beforeClaim.getRecLineChars();
		} else {
			throw new PosException(ErrorCode.Closed);
		}
	}

	/**
	 * 1行に印字する文字数を設定します。
	 *
	 * @param recLineChars 1行に印字する文字数
	 * @throws PosException POSデバイスサービスでエラーが発生した場合
	 */
	public void setRecLineChars(int recLineChars) throws PosException {
		if (beforeClaim != null) {
			beforeClaim.setRecLineChars(recLineChars);
		} else {
			throw new PosException(ErrorCode.Closed);
		}
	}

	/**
	 * 1行の高さを取得します。
	 *
	 * @return 1行の高さ
	 * @throws PosException POSデバイスサービスでエラーが発生した場合
	 */
	public int getRecLineHeight() throws PosException {
		if (beforeClaim != null) {
			return beforeClaim.getRecLineHeight();
		} else {
			throw new PosException(ErrorCode.Closed);
		}
	}

	/**
	 * 1行の高さを設定します。
	 *
	 * @param recLineHeight 1行の高さ
	 * @throws PosException POSデバイスサービスでエラーが発生した場合
	 */
	public void setRecLineHeight(int recLineHeight) throws PosException {
		if (beforeClaim != null) {
			beforeClaim.setRecLineHeight(recLineHeight);
		} else {
			throw new PosException(ErrorCode.Closed);
		}
	}

	/**
	 * 行間隔を取得します。
	 *
	 * @return 行間隔
	 * @throws PosException POSデバイスサービスでエラーが発生した場合
	 */
	public int getRecLineSpacing() throws PosException {
		if (beforeClaim != null) {
			return beforeClaim.getRecLineSpacing();
		} else {
			throw new PosException(ErrorCode.Closed);
		}
	}

	/**
	 * 行間隔を設定します。
	 *
	 * @param recLineSpacing 行間隔
	 * @throws PosException POSデバイスサービスでエラーが発生した場合
	 */
	public void setRecLineSpacing(int recLineSpacing) throws PosException {
		if (beforeClaim != null) {
			beforeClaim.setRecLineSpacing(recLineSpacing);
		} else {
			throw new PosException(ErrorCode.Closed);
		}
	}

	/**
	 * カッター位置との距離（用紙送り行数）を取得します。
	 *
	 * @return カッター位置までの行数
	 * @throws PosException POSデバイスサービスでエラーが発生した場合
	 */
	public int getRecLinesToPaperCut() throws PosException {
		if (beforeClaim != null) {
			return beforeClaim.getRecLinesToPaperCut();
		} else {
			throw new PosException(ErrorCode.Closed);
		}
	}

	/**
	 * 1行あたりに印字可能な幅を取得します。
	 *
	 * @return 1行に印字可能な幅
	 * @throws PosException POSデバイスサービスでエラーが発生した場合
	 */
	public int getRecLineWidth() throws PosException {
		if (beforeClaim != null) {
			return beforeClaim.getRecLineWidth();
		} else {
			throw new PosException(ErrorCode.Closed);
		}
	}

	/**
	 * 記録紙がニアエンド状態か否かを示す値を取得します。
	 *
	 * @return true<br>記録紙がニアエンドのとき<br>
	 * false<br>記録紙がニアエンドでないとき<br>
	 * @throws PosException POSデバイスサービスでエラーが発生した場合
	 */
	public boolean getRecNearEnd() throws PosException {
		if (beforeClaim != null) {
			return beforeClaim.getRecNearEnd();
		} else {
			throw new PosException(ErrorCode.Closed);
		}
	}

	/**
	 * 回転印字時の最大印字可能文字数を取得します。
	 *
	 * @return 回転印字時の最大印字文字数
	 * @throws PosException POSデバイスサービスでエラーが発生した場合
	 */
	public int getRecSidewaysMaxChars() throws PosException {
		if (beforeClaim != null) {
			return beforeClaim.getRecSidewaysMaxChars();
		} else {
			throw new PosException(ErrorCode.Closed);
		}
	}

	/**
	 * 回転印字時の最大印字可能行数を取得します。
	 *
	 * @return 回転印字時の最大印字行数
	 * @throws PosException POSデバイスサービスでエラーが発生した場合
	 */
	public int getRecSidewaysMaxLines() throws PosException {
		if (beforeClaim != null) {
			return beforeClaim.getRecSidewaysMaxLines();
		} else {
			throw new PosException(ErrorCode.Closed);
		}
	}

	/**
	 * 回転印字の切り替えを行う値を取得します。
	 *
	 * @return 回転印字の設定値
	 * @throws PosException POSデバイスサービスでエラーが発生した場合
	 */
	public int getRotateSpecial() throws PosException {
		if (beforeClaim != null) {
			return beforeClaim.getRotateSpecial();
		} else {
			throw new PosException(ErrorCode.Closed);
		}
	}

	/**
	 * 回転印字の切り替えを行う値を設定します。
	 *
	 * @param rotateSpecial 回転印字の設定値
	 * @throws PosException POSデバイスサービスでエラーが発生した場合
	 */
	public void setRotateSpecial(int rotateSpecial) throws PosException {
		if (beforeClaim != null) {
			beforeClaim.setRotateSpecial(rotateSpecial);
		} else {
			throw new PosException(ErrorCode.Closed);
		}
	}

	/**
	 * 出力待ちのデータを破棄します。
	 *
	 * @throws PosException POSデバイスサービスでエラーが発生した場合
	 */
	public void clearOutput() throws PosException {
		if (beforeClaim != null) {
			beforeClaim.clearOutput();
		} else {
			throw new PosException(ErrorCode.Closed);
		}
	}

	/**
	 * 記録紙をカットします。
	 *
	 * @param paperCutType 用紙カットの種類
	 * @throws PosException POSデバイスサービスでエラーが発生した場合
	 */
	public void cutPaper(int paperCutType) throws PosException {
		if (beforeClaim != null) {
			beforeClaim.cutPaper(paperCutType);
		} else {
			throw new PosException(ErrorCode.Closed);
		}
	}

	/**
	 * バーコードをデバイスに印字します。
	 *
	 * @param station      対象とするステーション
	 * @param data         バーコードとして印字する文字列
	 * @param symbology    バーコードタイプ
	 * @param height       バーコードの高さ
	 * @param width        バーコードの幅
	 * @param alignment    バーコード開始位置
	 * @param textPosition テキスト印字位置
	 * @throws PosException POSデバイスサービスでエラーが発生した場合
	 */
	public void printBarCode(int station, String data,
							 int symbology, int height,
							 int width, int alignment, int textPosition)
			throws PosException {

		if (beforeClaim != null) {
			beforeClaim.printBarCode(station, data, symbology, height, width, alignment, textPosition);
		} else {
			throw new PosException(ErrorCode.Closed);
		}
	}

	/**
	 * Bitmapを記録紙に印字します。
	 *
	 * @param station   対象とするステーション
	 * @param bitmap    Bitmap(androidオブジェクト)
	 * @param width     印刷エリア幅
	 * @param alignment アライメント
	 * @throws PosException POSデバイスサービスでエラーが発生した場合
	 */
	public void printBitmap(int station, Bitmap bitmap, int width, int alignment) throws PosException {
		if (beforeClaim != null) {
			beforeClaim.printBitmap(station, bitmap, width, alignment);
		} else {
			throw new PosException(ErrorCode.Closed);
		}
	}

	/**
	 * 文字を印字します。
	 *
	 * @param station 対象とするステーション
	 * @param data    印字データ
	 * @throws PosException POSデバイスサービスでエラーが発生した場合
	 */
	public void printNormal(int station, String data) throws PosException {
		if (beforeClaim != null) {
			beforeClaim.printNormal(station, data);
		} else {
			throw new PosException(ErrorCode.Closed);
		}
	}

	/**
	 * 回転印字を行います。
	 *
	 * @param station  対象とするステーション
	 * @param rotation 回転印字の制御
	 * @throws PosException POSデバイスサービスでエラーが発生した場合
	 */
	public void rotatePrint(int station, int rotation) throws PosException {
		if (beforeClaim != null) {
			beforeClaim.rotatePrint(station, rotation);
		} else {
			throw new PosException(ErrorCode.Closed);
		}
	}

	/**
	 * Bitmapを登録します。
	 *
	 * @param bitmapNumber 登録するBitmapの番号
	 * @param station      対象とするステーション
	 * @param bitmapData   Bitmapデータ
	 * @param width        配置に使う印刷のための幅
	 * @param alignment    ビットマップの配置
	 * @throws PosException POSデバイスサービスでエラーが発生した場合
	 */
	public void setBitmap(int bitmapNumber, int station, Bitmap bitmapData, int width, int alignment)
			throws PosException {
		if (beforeClaim != null) {
			beforeClaim.setBitmap(bitmapNumber,station,bitmapData,width,alignment);
		} else {
			throw new PosException(ErrorCode.Closed);
		}
	}

	/**
	 * ロゴを設定します。
	 *
	 * @param location ロゴの種類
	 * @param data     ロゴデータ
	 * @throws PosException POSデバイスサービスでエラーが発生した場合
	 */
	public void setLogo(int location, String data) throws PosException {
		if (beforeClaim != null) {
			beforeClaim.setLogo(location,data);
		} else {
			throw new PosException(ErrorCode.Closed);
		}
	}

	/**
	 * トランザクション印字の制御を行います。
	 *
	 * @param station 対象とするステーション
	 * @param control トランザクションの制御
	 * @throws PosException POSデバイスサービスでエラーが発生した場合
	 */
	public void transactionPrint(int station, int control) throws PosException {
		if (beforeClaim != null) {
			beforeClaim.transactionPrint(station, control);
		} else {
			throw new PosException(ErrorCode.Closed);
		}
	}
}
