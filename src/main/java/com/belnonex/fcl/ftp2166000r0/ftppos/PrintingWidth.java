package com.belnonex.fcl.ftp2166000r0.ftppos;

/**
 * The print width definitions.
 * <p> Printer's print width is controlled by dots. Really printable width
 * differ depending on printer model. </p>
 */
public enum  PrintingWidth {

    /**
     * 384 dots.
     */
    Width384(384),
    /**
     * 432 dots.
     */
    Width432(432),
    /**
     * 576 dots.
     */
    Width576(576),
    /**
     * 832 dots.
     */
    Width832(832);


    /**
     * Width in dots, compared by PrinterConfiguration with resolution table ids to decide whether
     * a model supports it.
     */
    private final int dots;

    private PrintingWidth(int dots) {
        this.dots = dots;
    }

    public int toDots() {
        return dots;
    }
}
