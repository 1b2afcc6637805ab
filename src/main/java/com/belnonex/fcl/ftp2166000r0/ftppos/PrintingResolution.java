package com.belnonex.fcl.ftp2166000r0.ftppos;

/**
 * Printing resolution. <p> Resolution203 prints 8 dots per millimetre. </p>
 * <p> Resolution is specified in dots per mm. </p>
 */
public enum  PrintingResolution {

    /**
     * Resolution203 is the only resolution, at 8 dots per millimetre.
     */
    Resolution203(8);


    private final int dotsPerMm;

    private PrintingResolution(int dotsPerMm) {
        this.dotsPerMm = dotsPerMm;
    }

    public int toDotsPerMm() {
        return dotsPerMm;
    }
}
