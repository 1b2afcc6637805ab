/*
 * A command token that carries its horizontal scale factor alongside the raw bytes; line-width
 * measurement reads mScale only when the token's error code is Success.
 */
package com.belnonex.fcl.ftp2166000r0.ftppos.internal;

import android.support.annotation.NonNull;

/**
 * 横倍率を保持するトークン
 *
 */
public final class ScaleHorizontallyCommandToken extends CommandToken {

	public final int mScale;
	/**
	 * コンストラクタ
	 *
	 * @param data データ
	 * @param scale 倍率
	 */
	public ScaleHorizontallyCommandToken(@NonNull byte[] data, int scale, @NonNull ErrorCode errorCode) {
		super(CommandTokenType.ScaleHorizontally, data, errorCode);
		mScale = scale;
	}


}
