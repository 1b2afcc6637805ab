/*
 * Checks cutPaper and markFeed on two models: the bytes each call sends, the arguments refused
 * with Illegal, and that a model without a partial cut still takes a full cut.
 */
package com.belnonex.fcl.ftp2166000r0.ftppos;

import com.belnonex.fcl.ftp2166000r0.ftppos.internal.ErrorCode;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class CutAndMarkFeedTest extends PosTestBase {
    @Test
    public void cutsAndFeedsToTheMark() throws Exception {
        enabled(PrinterModel.Ftp_62gDsl000);
        pos.cutPaper(100);
        // A cut of 100 and a cut of 50 differ only in the byte after 1D 56. The last byte of the
        // closing sequence steps through 90, 91 and 92, one per job.
        assertEquals("1B 64 00 1D 56 00 1C 72 90", printed());
        pos.cutPaper(50);
        assertEquals("1B 64 00 1D 56 01 1C 72 91", printed());
        pos.markFeed(8);
        assertEquals(HEADER + " 1D 3C 1C 72 92", printed());

        // 0 and 101 are refused as cut values, and 1 is refused for markFeed. Refused calls send
        // nothing, as the empty read below shows.
        assertRefused(ErrorCode.Illegal, () -> pos.cutPaper(0));
        assertRefused(ErrorCode.Illegal, () -> pos.cutPaper(101));
        assertRefused(ErrorCode.Illegal, () -> pos.markFeed(1));
        assertEquals("", printed());
    }

    @Test
    public void aModelWithoutPartialCutRefusesIt() throws Exception {
        enabled(PrinterModel.Ftp_639Usl200);
        assertRefused(ErrorCode.Illegal, () -> pos.cutPaper(50));
        pos.cutPaper(100);
        assertEquals("1B 64 00 1D 56 00 1C 72 90", printed());
    }
}
