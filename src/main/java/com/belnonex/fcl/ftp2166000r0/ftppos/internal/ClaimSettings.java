package com.belnonex.fcl.ftp2166000r0.ftppos.internal;

import android.support.annotation.NonNull;

import com.belnonex.fcl.ftp2166000r0.ftppos.PrinterConfiguration;

/***
 * クレームで取得する設定の集約クラス
 */
class ClaimSettings {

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
	
	ClaimSettings(@NonNull final PrinterConfiguration configration) {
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
		columnCount = SimplePropertyGenerator.generateRotateSpecial(configration.getPrinterSpecification().getPaperSpecification().isLineSpacingSupported());
		// The receipt station keeps the configuration so its own state follows the same model.
		receiptStation = new StationState(Station.Receipt, configration);
	}
	
}
