package com.belnonex.fcl.ftp2166000r0.ftppos;

import app.device.profile.PrinterSpecification;

import android.support.annotation.NonNull;

import com.belnonex.fcl.ftp2166000r0.ftppos.internal.ErrorCode;

/**
 * Printing quality. <p> This value indicates relative thickness of printed character. The greater
 * the value is, the thicker the character is. </p>
 */
public final class PrintingQuality {

    /**
     * Constant for energy parameter. If you specify energy level to this constant, the driver
     * doesn't transmit.
     */
    public static final int DEFAULT_ENERGY = -1;

    private final byte level;

    private final int energy;

    private PrintingQuality(int level, int energy) throws PosException {
        // Level is kept as one byte and sent as level minus one, so 1 to 16 becomes 0 to 15 on the
        // wire.
        if (level < 1 || level > 16) {
            throw new PosException(ErrorCode.Illegal);
        }

        // DEFAULT_ENERGY is the only negative value allowed; it means no energy bytes are sent.
        if (energy < 0 && energy != DEFAULT_ENERGY) {
            throw new PosException(ErrorCode.Illegal);
        }

        // Energy must fit in one unsigned byte, so 0 to 255 are accepted and 256 is rejected.
        if (energy > 0xFF) {
            throw new PosException(ErrorCode.Illegal);
        }

        this.level = (byte) level;
        this.energy = energy;
    }

    /**
     * Creates new instance with energy parameter.
     *
     * @param level Print level. Range: [1-16]
     * @param energy Energy level. Range: [0-255], -1
     *
     * @throws PosException
     * level is less than 1, or level greater than 16.
     * energy isn't within the range [0,255] and isn't -1.
     */
    @NonNull
    public static PrintingQuality createWithEnergy(int level, int energy) throws PosException {
        return new PrintingQuality(level, energy);
    }

    /**
     * Generates command for FTP printer.
     *
     * @param specification Print specification.
     * @return Bytes of generated command.
     */
    @NonNull
    public byte[] generateQualityCommand(@NonNull PrinterSpecification specification) {
        final byte[] command;
        // Three bytes for the quality command alone, six when the energy command is appended.
        if (energy == DEFAULT_ENERGY) {
            command = new byte[3];
        } else {
            command = new byte[6];
        }

        command[0] = 0x1D;
        command[1] = 0x45;
        // Level minus one occupies the low bits, e.g. level 16 gives 0x0F; the specification flags
        // may then add 0x80 and 0x20 on top.
        command[2] = (byte) (level - 1);
        if (specification.setsQualityHighBit()) {
            command[2] |= 0x80;
        }
        if (specification.setsQualityExtendedBit()) {
            command[2] |= 0x20;
        }
        if (energy != DEFAULT_ENERGY) {
            command[3] = 0x1C;
            command[4] = 0x45;
            // Cast to byte keeps the value's low eight bits, so 200 is sent as the unsigned byte
            // 200.
            command[5] = (byte) energy;
        }
        return command;
    }
}
