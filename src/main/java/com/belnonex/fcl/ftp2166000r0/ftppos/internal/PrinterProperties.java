package com.belnonex.fcl.ftp2166000r0.ftppos.internal;

import android.support.annotation.NonNull;

import com.belnonex.fcl.ftp2166000r0.ftppos.PrinterConfiguration;

/***
 * クレームで取得する設定の集約クラス
 */
class PrinterProperties {

	@NonNull
	final SimpleProperty<Boolean> isReady;
	
	@NonNull
	final SimpleProperty<Integer> statusCode;
	
	@NonNull
	final GettableProperty<String> modelName;
	
	@NonNull
	final StationState receiptStation;

	@NonNull
	final SimpleProperty<Integer> lineCount;

	@NonNull
	final SimpleProperty<Integer> columnCount;
	
	@NonNull
	final SimpleProperty<Integer> lineSpacing;

	@NonNull
	final SimpleProperty<Integer> cutterLength;

	@NonNull
	final SimpleProperty<Boolean> isCutterEnabled;

	// The names PosPrinterAfterClaim reads; each is the same object as the field above that holds
	// the value.
	@NonNull
	final GettableProperty<Integer> deviceOptions;	// RotateSpecial

	@NonNull
	final SimpleProperty<Integer> statusOptions;	// State

	@NonNull
	final GettableProperty<Boolean> outputOptions;	// FreezeEvents

	@NonNull
	final StationState printSettings;

	@NonNull
	final GettableProperty<Boolean> asyncMode;

	@NonNull
	final GettableProperty<Integer> mapMode;

	@NonNull
	final GettableProperty<Integer> textSetting;	// CharacterSet
	
	PrinterProperties(@NonNull final PrinterConfiguration configration) {
		// The fields are filled from generators whose names do not match them; the field meanings
		// come from this mapping, not from the generator names.
		isReady = SimplePropertyGenerator.generateAsyncMode();
		statusCode = SimplePropertyGenerator.generateCharacterSet();
		modelName = SimplePropertyGenerator.generateCharacterSetList();
		lineCount = SimplePropertyGenerator.generatePowerNotify();
		lineSpacing = SimplePropertyGenerator.generateState(2);
		cutterLength = SimplePropertyGenerator.generateMapMode();
		isCutterEnabled = SimplePropertyGenerator.generateFreezeEvent();
		// The property built here depends on whether the model supports line spacing.
		columnCount = SimplePropertyGenerator.generateRotateSpecial(configration.getPrinterSpecification().getCapabilities().isRecording());
		// The receipt station keeps the configuration so its own state follows the same model.
		receiptStation = new StationState(Station.Receipt, configration);
		deviceOptions = columnCount;
		statusOptions = lineSpacing;
		outputOptions = isCutterEnabled;
		printSettings = receiptStation;
		asyncMode = isReady;
		mapMode = cutterLength;
		textSetting = statusCode;
	}
	
}
