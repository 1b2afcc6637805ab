/*
 * Gathers the settings the claimed printer exposes as properties, each created once in the
 * constructor and never reassigned. Most come from SimplePropertyGenerator with fixed defaults,
 * while rotateSpecial and the receipt station also depend on the configuration passed in.
 */
package com.belnonex.fcl.ftp2166000r0.ftppos.internal;

import android.support.annotation.NonNull;

import com.belnonex.fcl.ftp2166000r0.ftppos.PosConst;
import com.belnonex.fcl.ftp2166000r0.ftppos.PrinterConfiguration;

/***
 * クレームで取得する設定の集約クラス
 */
class PrinterProperties {

	@NonNull
	final SimpleProperty<Boolean> asyncMode;
	
	@NonNull
	final SimpleProperty<Integer> characterSet;
	
	@NonNull
	final GettableProperty<String> characterSetList;
	
	@NonNull
	final StationState receiptStation;

	@NonNull
	final SimpleProperty<Integer> powerNotify;

	@NonNull
	final SimpleProperty<Integer> rotateSpecial;
	
	@NonNull
	final SimpleProperty<Integer> state;

	@NonNull
	final SimpleProperty<Integer> mapMode;

	@NonNull
	final SimpleProperty<Boolean> freezeEvents;

	PrinterProperties(@NonNull final PrinterConfiguration configuration) {
		asyncMode = SimplePropertyGenerator.generateAsyncMode();
		characterSet = SimplePropertyGenerator.generateCharacterSet();
		characterSetList = SimplePropertyGenerator.generateCharacterSetList();
		powerNotify = SimplePropertyGenerator.generatePowerNotify();
		// The device state starts as idle when the properties are built.
		state = SimplePropertyGenerator.generateState(PosConst.S_IDLE);
		mapMode = SimplePropertyGenerator.generateMapMode();
		freezeEvents = SimplePropertyGenerator.generateFreezeEvent();
		// The rotation property is built with the model's line-spacing support flag, read from the
		// configuration's capabilities.
		rotateSpecial = SimplePropertyGenerator.generateRotateSpecial(configuration.getPrinterSpecification().getCapabilities().isLineSpacingSupported());
		receiptStation = new StationState(Station.Receipt, configuration);
	}
	
}
