package com.belnonex.fcl.ftp2166000r0.ftppos.internal.barcode;

import android.support.annotation.NonNull;
import android.util.Size;

import com.belnonex.fcl.ftp2166000r0.ftppos.PosException;
import com.belnonex.fcl.ftp2166000r0.ftppos.internal.BinaryConversion;
import com.belnonex.fcl.ftp2166000r0.ftppos.internal.ErrorCode;
import com.belnonex.fcl.ftp2166000r0.ftppos.internal.MutableByteArray;

import java.nio.charset.StandardCharsets;

/**
 * PDF417 バーコードクラス。データはバイト圧縮で符号化されるものとして大きさを求める。
 */
public final class Pdf417 extends BaseBarcode {
    private static final int MAX_CODEWORDS = 928;
    private static final int MIN_ROWS = 3;
    private static final int MAX_ROWS = 90;
    private static final int MAX_MODULE = 255;

    @NonNull private final byte[] printerCommand;

    @NonNull private final Size size;

    /**
     * @param data バーコードの内容
     * @param errorCorrectionLevel 誤り訂正レベル (2^(level+1) 個の訂正コード語)
     * @param dataColumns データ列数
     * @param size 指定サイズ(Dot)
     * @param maxSize 最大サイズ(Dot)
     * @param conversion バイナリ生成モード
     * @throws PosException 入力内容が非対応、または収まらない
     */
    public Pdf417(@NonNull String data, short errorCorrectionLevel, byte dataColumns, @NonNull Size size,
                  @NonNull Size maxSize, @NonNull BinaryConversion conversion) throws PosException {
        final byte[] bytes = convertToBytes(data, StandardCharsets.UTF_8, conversion);
        // Empty data is rejected before any sizing.
        if (bytes.length == 0) {
            throw new PosException(ErrorCode.Illegal);
        }
        // A mode latch, then 5 codewords for each 6 bytes and one for each byte left over.
        final int dataCodewords = 1 + 5 * (bytes.length / 6) + bytes.length % 6;
        // One length codeword, the data, and 2^(level+1) error codewords. Example: 13 bytes give 1
        // + 10 + 1 = 12 data codewords, so level 2 gives 1 + 12 + 8 = 21.
        final int codewords = 1 + dataCodewords + (1 << (errorCorrectionLevel + 1));
        // Rows round up and are never fewer than 3. Example: 21 codewords give 6 rows in 4 columns
        // and 3 rows in 8.
        final int rows = Math.max(MIN_ROWS, (codewords + dataColumns - 1) / dataColumns);
        if (codewords > MAX_CODEWORDS || rows > MAX_ROWS) {
            throw new PosException(ErrorCode.Illegal);
        }
        // Start, left indicator, data columns, right indicator and stop; each row is 3 modules high.
        final int widthModules = 17 * (dataColumns + 4) + 1;
        // Example: 4 data columns give 17 × 8 + 1 = 137 modules across; 6 rows give 18 modules
        // down.
        final int heightModules = 3 * rows;
        // The largest whole dot size fitting the smaller of the two widths and the maximum height,
        // capped at 255. Example: with 137 by 18 modules, 576 dots across and 200 down give min(4,
        // 11) = 4.
        final int module = Math.min(MAX_MODULE, Math.min(Math.min(size.getWidth(), maxSize.getWidth()) / widthModules,
                                                         maxSize.getHeight() / heightModules));
        if (module < 1) {
            throw new PosException(ErrorCode.Illegal, "最小サイズでも収まらないのでエラー");
        }
        // Whole modules only, so the reported size can be smaller than the requested one.
        this.size = new Size(widthModules * module, heightModules * module);

        // Eight header bytes followed by the data.
        final MutableByteArray command = new MutableByteArray(bytes.length + 8);
        command.add((byte) 0x1D);
        command.add((byte) 0x6B);
        command.add((byte) 0x82);
        command.add((byte) errorCorrectionLevel);
        command.add(dataColumns);
        command.add((byte) module);
        // Length low byte first. Example: 300 bytes give 44, then 1. The codeword limit keeps the
        // length far below 65536.
        command.add((byte) (bytes.length % 256));
        command.add((byte) (bytes.length / 256));
        command.add(bytes);
        this.printerCommand = command.getBinary();
    }

    @NonNull
    @Override
    public byte[] getPrinterCommand() {
        // Returns a copy, so callers cannot alter the stored command.
        return printerCommand.clone();
    }

    @NonNull
    @Override
    public Size getSize() {
        return size;
    }

    @NonNull
    @Override
    public String getName() {
        return "PDF417";
    }
}
