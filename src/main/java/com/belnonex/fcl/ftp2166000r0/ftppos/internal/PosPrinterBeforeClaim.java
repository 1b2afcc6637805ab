/*
 * Fronts one printer configuration both before and after it is claimed. The constructor validates
 * and copies the configuration and builds a PrinterProperties holder. claim() creates a
 * PosPrinterAfterClaim, and most device operations are forwarded to it. release() drops it again.
 * A static list shared by every instance records which configurations are claimed, so claims on
 * the same device name from different instances wait for each other. Settings kept in properties
 * can be read and written whether or not the printer is claimed. Device actions throw NotClaimed
 * until a claim succeeds, and some status reads also need the device enabled.
 */
package com.belnonex.fcl.ftp2166000r0.ftppos.internal;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.belnonex.fcl.ftp2166000r0.ftppos.ConnectionType;
import com.belnonex.fcl.ftp2166000r0.ftppos.PosConst;
import com.belnonex.fcl.ftp2166000r0.ftppos.PosException;
import com.belnonex.fcl.ftp2166000r0.ftppos.PosPrinter;
import com.belnonex.fcl.ftp2166000r0.ftppos.PrinterConfiguration;

import java.util.concurrent.CopyOnWriteArrayList;

public final class PosPrinterBeforeClaim {
	/**
	 * Built once from the configuration given to the constructor and holds settings that outlive
	 * claim and release; its powerNotify is handed to the claimed printer when claim runs.
	 */
	@NonNull private final PrinterProperties properties;
	/**
	 * Non-null exactly while this instance holds a claim; every claimed or unclaimed branch below
	 * tests this field.
	 */
	@Nullable private PosPrinterAfterClaim claimedPrinter = null;
	/**
	 * Private copy of the caller's configuration; this same object is added to and removed from
	 * claimedConfigurations.
	 */
	@NonNull private PrinterConfiguration configuration;
	@Nullable private Context context;

	/**
	 * Configurations claimed by any instance in the process. isDeviceClaimed matches entries by
	 * device name only, so two configurations naming the same device cannot both be claimed.
	 * Copy-on-write lets the claim loop iterate while other instances add or remove entries.
	 */
	@NonNull
    private final static CopyOnWriteArrayList<PrinterConfiguration> claimedConfigurations = new CopyOnWriteArrayList<>();

	/**
	 * A null configuration is rejected as Illegal. A USB configuration also needs a non-null
	 * context, while other connection types accept a null context.
	 */
	public PosPrinterBeforeClaim(@Nullable PrinterConfiguration configuration, @Nullable  Context context) throws PosException {
		if (configuration != null) {
			if (configuration.getConnectionType() == ConnectionType.Usb) {
				if (context == null) {
					throw new PosException(ErrorCode.Extended, ErrorCodeExtended.NeedContext);
				}
			}
			this.configuration = new PrinterConfiguration(configuration);
			this.context = context;
			this.properties = new PrinterProperties(configuration);
		} else {
			throw new PosException(ErrorCode.Illegal);
		}
	}

	private static boolean isDeviceClaimed(@NonNull PrinterConfiguration config) {
		for (PrinterConfiguration claimedConfig : claimedConfigurations) {
			if (config.getDeviceName().equals(claimedConfig.getDeviceName())) {
				return true;
			}
		}
		return false;
	}

	public boolean getClaimedWithLog() {
		return getClaimedWithoutLog();
	}

	public boolean getClaimedWithoutLog() {
		return (this.claimedPrinter != null);
	}

	/**
	 * @param timeout    -1:無限に待つ
	 */
	public synchronized void claim(@NonNull PosPrinter printer, @NonNull EventCallbacks callbacks, int timeout) throws PosException {
		// A second claim on an instance that is already claimed returns quietly, before the
		// timeout is even validated.
		if (claimedPrinter != null) {
			return; // 既にclaimed
		}
        // Any negative timeout other than FOREVER is Illegal; a timeout of zero fails at once with
        // Illegal if the device is taken.
        if ((timeout < 0) && (timeout != PosConst.FOREVER)) {
            throw new PosException(ErrorCode.Illegal);
        }
		final int ONE_POLLING_TIME_MS = 100;
        int nowWaitTimeMs = timeout;//指定したタイムアウト値を、一回のポーリング処理で置ける時間で消費していきます。
		// Polls until no claim holds this device name. With timeout 250 and the device still busy,
		// the waits are 100, 100 and then the remaining 50 ms, after which the budget is 0 and
		// Timeout is thrown. With FOREVER every wait is 100 ms and the budget is never consumed.
		while (isDeviceClaimed(configuration)) { //同じデバイス名の設定が既にclaimされている場合。
			if (timeout == 0) {
				throw new PosException(ErrorCode.Illegal);
			} else {
				//残り時間がONE_POLLING_TIME_MS未満の場合は、残り時間を全てここで消費する。
				int thisTimeWaitTimeMs = (ONE_POLLING_TIME_MS > nowWaitTimeMs) && (timeout != PosConst.FOREVER) ? nowWaitTimeMs : ONE_POLLING_TIME_MS;
				Utility.sleepMillis(thisTimeWaitTimeMs);
                //無限待ちではない場合のみ消費していく。
                if (timeout != PosConst.FOREVER) {
                    nowWaitTimeMs -= thisTimeWaitTimeMs;//消費していく。
                }
                // The timeout is raised straight after the last slice, with no final check of
                // isDeviceClaimed.
                if ((timeout != PosConst.FOREVER) && (nowWaitTimeMs <= 0)) {//指定したタイムアウト以上の時間が経過した場合のみタイムアウトを返す。
                    throw new PosException(ErrorCode.Timeout);
                }
			}
		}
		// The configuration is registered before PosPrinterAfterClaim is built, so instances
		// polling in claim already see the device as taken during construction.
		claimedConfigurations.add(configuration);
		try {
			this.claimedPrinter = new PosPrinterAfterClaim(configuration, context, printer, callbacks, properties.powerNotify, properties);
		} catch (PosException e) {
			// If construction fails, the registration is undone so the device is not left blocked
			// for other instances, and the same exception is rethrown.
			claimedConfigurations.remove(configuration);
			throw e;
		}
	}

	/**
	 * Unlike claim, calling this while unclaimed is an error. The claimed printer is released
	 * first, so if that throws, both the reference and the entry in claimedConfigurations stay in
	 * place.
	 */
	public synchronized void release() throws PosException {
		if (claimedPrinter != null) {
			claimedPrinter.release();
			this.claimedPrinter = null;
			claimedConfigurations.remove(configuration);
		} else {
			throw new PosException(ErrorCode.Illegal);
		}
	}

	/**
	 * Gives an empty string instead of throwing while unclaimed.
	 */
	@NonNull
	public String getCheckHealthText() throws PosException {
		if (claimedPrinter == null) {
			return "";
		} else {
			return claimedPrinter.getCheckHealthText();
		}
	}

	/**
	 * Reads false while unclaimed, but setDeviceEnabled requires a claim.
	 */
	public boolean getDeviceEnabled() throws PosException {
		if (claimedPrinter == null) {
			return false;
		} else {
			return claimedPrinter.getDeviceEnabled();
		}
	}

	public void setDeviceEnabled(boolean value) throws PosException {
		if (claimedPrinter != null) {
			claimedPrinter.setDeviceEnabled(value);
		} else {
			throw new PosException(ErrorCode.NotClaimed);
		}
	}

	/**
	 * Freeze events, like the other properties-backed accessors below, are served from properties
	 * whether or not the printer is claimed.
	 */
	public boolean getFreezeEvents() throws PosException {
		return properties.freezeEvents.getWithLog();
	}

	public void setFreezeEvents(boolean value) throws PosException {
		properties.freezeEvents.setWithLog(value);
	}

	/**
	 * 取得に失敗した場合は1を返す
	 */
	public int getState() {
		// A failure while reading the state property is reported as S_CLOSED instead of being
		// propagated.
		try {
			return properties.state.getWithLog();
		} catch (PosException e) {
			return PosConst.S_CLOSED;
		}
	}

	/**
	 * Description and version are generated fresh on each call and passed to the claimed printer
	 * together with the level.
	 */
	public void checkHealth(int level) throws PosException {
		if (claimedPrinter != null) {
			SimpleProperty<String> description = SimplePropertyGenerator.generateDescription();
			SimpleProperty<Integer> version = SimplePropertyGenerator.generateVersion();
			claimedPrinter.checkHealth(level, description.getWithoutLog(), version.getWithoutLog());
		} else {
			throw new PosException(ErrorCode.NotClaimed);
		}
	}

	public void directIO(int command, int[] data, Object obj) throws PosException {
		if (claimedPrinter != null) {
			claimedPrinter.directIO(command, data, obj);
		} else {
			throw new PosException(ErrorCode.NotClaimed);
		}
	}

	public void markFeed(int data) throws PosException {
		if (claimedPrinter != null) {
			claimedPrinter.markFeed(data);
		} else {
			throw new PosException(ErrorCode.NotClaimed);
		}
	}

	public int getPowerState() {
		if (claimedPrinter == null) {
			// Returns PS_UNKNOWN while unclaimed.
			return PosConst.PS_UNKNOWN;
		} else {
			return claimedPrinter.getPowerState();
		}
	}

	public boolean getAsyncMode() throws PosException {
		return properties.asyncMode.getWithLog();
	}

	public void setAsyncMode(boolean value) throws PosException {
		properties.asyncMode.setWithLog(value);
	}

	public int getCharacterSet() throws PosException {
		return properties.characterSet.getWithLog();
	}

	public void setCharacterSet(int value) throws PosException {
		properties.characterSet.setWithLog(value);
	}

	@NonNull
	public String getCharacterSetList() throws PosException {
		return properties.characterSetList.getWithLog();
	}

	/**
	 * Needs both a claim and an enabled device. Unclaimed gives NotClaimed, and claimed but
	 * disabled gives Disabled; getOutputID, getRecEmpty and getRecNearEnd check in the same order.
	 */
	public boolean getCoverOpen() throws PosException {
		if (claimedPrinter != null) {
			if (claimedPrinter.getDeviceEnabled()) {
				return claimedPrinter.getCoverOpen();
			} else {
				throw new PosException(ErrorCode.Disabled);
			}
		} else {
			throw new PosException(ErrorCode.NotClaimed);
		}
	}

	/**
	 * A fixed 1 while unclaimed; otherwise the claimed printer decides.
	 */
	public int getErrorLevel() {
		if (claimedPrinter == null) {
			return 1;
		} else {
			return claimedPrinter.getErrorLevel();
		}
	}

	/**
	 * Empty string while unclaimed.
	 */
	@NonNull
	public String getErrorString() {
		if (claimedPrinter == null) {
			return "";
		} else {
			return claimedPrinter.getErrorString();
		}
	}

	/**
	 * Zero while unclaimed.
	 */
	public int getErrorStation() {
		if (claimedPrinter == null) {
			return 0;
		} else {
			return claimedPrinter.getErrorStation();
		}
	}

	public boolean getFlagWhenIdle() throws PosException {
		if (claimedPrinter != null) {
			return claimedPrinter.getFlagWhenIdle();
		} else {
			throw new PosException(ErrorCode.NotClaimed);
		}
	}

	public void setFlagWhenIdle(boolean value) throws PosException {
		if (claimedPrinter != null) {
			claimedPrinter.setFlagWhenIdle(value);
		} else {
			throw new PosException(ErrorCode.NotClaimed);
		}
	}

	public int getMapMode() throws PosException {
		return properties.mapMode.getWithLog();
	}

	public void setMapMode(int value) throws PosException {
		properties.mapMode.setWithLog(value);
	}

	public int getOutputID() throws PosException {
		if (claimedPrinter != null) {
			if (claimedPrinter.getDeviceEnabled()) {
				return claimedPrinter.getOutputID();
			} else {
				throw new PosException(ErrorCode.Disabled);
			}
		} else {
			throw new PosException(ErrorCode.NotClaimed);
		}
	}

	public int getPowerNotify() throws PosException {
		return properties.powerNotify.getWithLog();
	}

	/**
	 * Power notification can change while unclaimed, or while claimed but disabled; once the
	 * device is enabled the change is Illegal. The stored value is what claim passes to a new
	 * PosPrinterAfterClaim.
	 */
	public void setPowerNotify(int value) throws PosException {
		if ((claimedPrinter != null) && (claimedPrinter.getDeviceEnabled())) {
			throw new PosException(ErrorCode.Illegal, "DeviceEnabled = true");
		} else {
			properties.powerNotify.setWithLog(value);
		}
	}

	public boolean getRecEmpty() throws PosException {
		if (claimedPrinter != null) {
			if (claimedPrinter.getDeviceEnabled()) {
				return claimedPrinter.getRecEmpty();
			} else {
				throw new PosException(ErrorCode.Disabled);
			}
		} else {
			throw new PosException(ErrorCode.NotClaimed);
		}
	}

	public boolean getRecLetterQuality() throws PosException {
		return properties.receiptStation.letterQuality.getWithLog();
	}

	public void setRecLetterQuality(boolean value) throws PosException {
		properties.receiptStation.letterQuality.setWithLog(value);
	}

	/**
	 * Receipt line settings go through the station settings held in properties, so they work
	 * without a claim.
	 */
	public int getRecLineChars() {
		return properties.receiptStation.stationSettings.getCharsPerLine();
	}

	public void setRecLineChars(int value) throws PosException {
		properties.receiptStation.stationSettings.setColumnCount(value);
	}

	/**
	 * Built from the configuration copy on every call rather than read from properties.
	 */
	@NonNull
	public String getRecLineCharsList() {
		return SimplePropertyGenerator.generateCharWidthList(this.configuration);
	}

	/**
	 * Height, spacing and width are reported in the units of the current map mode, read when
	 * called, so changing the map mode changes the values returned.
	 */
	public int getRecLineHeight() {
		int result;
		result = properties.receiptStation.stationSettings.getLineHeight(properties.mapMode.getWithoutLog());
		return result;
	}

	/**
	 * The value and the current map mode go to stationSettings.rejectSetting; nothing is stored
	 * here.
	 */
	public void setRecLineHeight(int value) throws PosException {
		properties.receiptStation.stationSettings.rejectSetting(value, properties.mapMode.getWithoutLog());
	}

	public int getRecLineSpacing() {
		return properties.receiptStation.stationSettings.getLineSpacing(properties.mapMode.getWithoutLog());
	}

	/**
	 * Line spacing is applied through setMaxHeight, in the units of the current map mode.
	 */
	public void setRecLineSpacing(int value) throws PosException {
		properties.receiptStation.stationSettings.setMaxHeight(value, properties.mapMode.getWithoutLog());
	}

	public int getRecLinesToPaperCut() {
		return properties.receiptStation.stationSettings.getFeedLines();
	}

	public int getRecLineWidth() throws PosException {
		return properties.receiptStation.stationSettings.getLineWidth(properties.mapMode.getWithoutLog());
	}

	public boolean getRecNearEnd() throws PosException {
		if (claimedPrinter != null) {
			if (claimedPrinter.getDeviceEnabled()) {
				return claimedPrinter.getRecNearEnd();
			} else {
				throw new PosException(ErrorCode.Disabled);
			}
		} else {
			throw new PosException(ErrorCode.NotClaimed);
		}
	}

	public int getRecSidewaysMaxChars() {
		return properties.receiptStation.stationSettings.getSidewaysMaxChars();
	}

	/**
	 * Sideways max lines is the station's line count.
	 */
	public int getRecSidewaysMaxLines() {
		return properties.receiptStation.stationSettings.getLineCount();
	}

	public int getRotateSpecial() throws PosException {
		return properties.rotateSpecial.getWithLog();
	}

	public void setRotateSpecial(int value) throws PosException {
		properties.rotateSpecial.setWithLog(value);
	}

	/**
	 * The remaining output methods only forward to the claimed printer and throw NotClaimed
	 * otherwise.
	 */
	public void clearOutput() throws PosException {
		if (claimedPrinter != null) {
			claimedPrinter.clearOutput();
		} else {
			throw new PosException(ErrorCode.NotClaimed);
		}
	}

	public void cutPaper(int percentage) throws PosException {
		if (claimedPrinter != null) {
			claimedPrinter.cutPaper(percentage);
		} else {
			throw new PosException(ErrorCode.NotClaimed);
		}
	}

	public void printBarCode(int station, String data, int symbology, int height, int width, int alignment, int textPosition) throws PosException {
		if (claimedPrinter != null) {
			claimedPrinter.printBarCode(station, data, symbology, height, width, alignment, textPosition);
		} else {
			throw new PosException(ErrorCode.NotClaimed);
		}
	}

	public void printBitmap(int station, Bitmap data, int width, int alignment) throws PosException {
		if (claimedPrinter != null) {
			claimedPrinter.printBitmap(station, data, width, alignment);
		} else {
			throw new PosException(ErrorCode.NotClaimed);
		}
	}

	public void printImmediate(int station, String data) throws PosException {
		if (claimedPrinter != null) {
			claimedPrinter.printImmediate(station, data);
		} else {
			throw new PosException(ErrorCode.NotClaimed);
		}
	}

	public void printNormal(int station, String data) throws PosException {
		if (claimedPrinter != null) {
			claimedPrinter.printNormal(station, data);
		} else {
			throw new PosException(ErrorCode.NotClaimed);
		}
	}

	public void rotatePrint(int station, int rotation) throws PosException {
		if (claimedPrinter != null) {
			claimedPrinter.rotatePrint(station, rotation);
		} else {
			throw new PosException(ErrorCode.NotClaimed);
		}
	}

	public void setBitmap(int bitmapNumber, int station, Bitmap data, int width, int alignment) throws PosException {
		if (claimedPrinter != null) {
			claimedPrinter.setBitmap(bitmapNumber, station, data, width, alignment);
		} else {
			throw new PosException(ErrorCode.NotClaimed);
		}
	}

	public void setLogo(int location, String data) throws PosException {
		if (claimedPrinter != null) {
			claimedPrinter.setLogo(location, data);
		} else {
			throw new PosException(ErrorCode.NotClaimed);
		}
	}

	public void transactionPrint(int station, int control) throws PosException {
		if (claimedPrinter != null) {
			claimedPrinter.transactionPrint(station, control);
		} else {
			throw new PosException(ErrorCode.NotClaimed);
		}
	}

	public void validateData(int station, String data) throws PosException {
		if (claimedPrinter != null) {
			claimedPrinter.validateData(station, data);
		} else {
			throw new PosException(ErrorCode.NotClaimed);
		}
	}
}
