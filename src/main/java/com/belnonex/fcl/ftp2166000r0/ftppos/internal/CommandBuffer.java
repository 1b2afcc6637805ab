/*
 * Keeps the command tokens for one block of text. setText rebuilds them from a string, and toBytes
 * joins them into one byte array. All three methods lock the buffer, so a rebuild and a read
 * cannot interleave.
 */
package com.belnonex.fcl.ftp2166000r0.ftppos.internal;

import android.support.annotation.NonNull;

import com.belnonex.fcl.ftp2166000r0.ftppos.PosException;
import com.belnonex.fcl.ftp2166000r0.ftppos.PrinterConfiguration;

import java.util.ArrayList;
import java.util.List;

final class CommandBuffer {

    @NonNull
    private final List<CommandToken> tokens = new ArrayList<>();

	public synchronized void setText(@NonNull String text, @NonNull BinaryConversion converter,
			int characterSet, @NonNull StationState initialState, @NonNull PrinterConfiguration config,
			int mapMode) throws PosException {
	    // Old tokens are dropped before anything is built. If the header or the conversion throws,
	    // the buffer stays empty. If buildTokens throws, the buffer holds only the header.
	    tokens.clear();

		CommandToken token = BaseTextMethod.createHeaderToken(characterSet, initialState, config);
		tokens.add(token);

		// 文字を追加
		String data = BaseTextMethod.convertToCharsetString(text, converter, characterSet);

		tokens.addAll(BaseTextMethod.buildTokens(data, characterSet, initialState, config, false, mapMode, converter, null));
	}

	@NonNull
	public synchronized byte[] toBytes() {
        MutableByteArray dataBuilder = new MutableByteArray();

        // Token data is joined in list order, so the header bytes always come before the text
        // bytes.
        for (CommandToken token : tokens) {
            dataBuilder.add(token.getData());
        }

        return dataBuilder.getBinary();
	}

	public synchronized void clear() {
        tokens.clear();
	}

}
