/*
 * Checks that printer status changes reach PosPrinter's getters and its StatusUpdateListeners in
 * order. Freezing events holds deliveries back, and removing a listener stops them. updates
 * records every status code heard. awaitUpdates waits until the whole list matches, so each check
 * restates the full history so far.
 */
package com.belnonex.fcl.ftp2166000r0.ftppos;

import com.belnonex.fcl.ftp2166000r0.ftppos.events.DirectIOListener;
import com.belnonex.fcl.ftp2166000r0.ftppos.events.StatusUpdateListener;
import com.belnonex.fcl.ftp2166000r0.ftppos.internal.ErrorCode;
import com.belnonex.fcl.ftp2166000r0.ftppos.internal.ErrorCodeExtended;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import standin.StandInPrinter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class StatusTest extends PosTestBase {
    private final List<Integer> updates = Collections.synchronizedList(new ArrayList<>());
    private final List<Integer> directIO = Collections.synchronizedList(new ArrayList<>());
    /**
     * Records only the status code of each event.
     */
    private final StatusUpdateListener updateListener = event -> updates.add(event.getStatus());

    /**
     * The whole list is compared, so an extra or a missing code keeps it from matching.
     */
    private void awaitUpdates(Integer... expected) throws Exception {
        await(() -> updates.equals(Arrays.asList(expected)));
    }

    @Test
    public void statusFollowsThePrinterAndListenersHearIt() throws Exception {
        printer = StandInPrinter.attachBluetooth(ADDRESS);
        pos = new PosPrinter();
        pos.open(config(PrinterModel.Ftp_62gDsl000, ConnectionType.BluetoothClassic, ADDRESS), null);
        // The power state reads 2000 before enabling. Power notify is set before the claim, since
        // PropertiesTest shows it is refused once enabled.
        assertEquals(2000, pos.getPowerState());
        pos.setPowerNotify(1);
        pos.claim(1000);
        pos.addStatusUpdateListener(updateListener);
        pos.addDirectIOListener((DirectIOListener) event -> directIO.add(event.getEventNumber()));
        pos.setDeviceEnabled(true);
        // Enabling reports the present state.
        awaitUpdates(2001);
        assertEquals(2001, pos.getPowerState());
        printed();

        printer.setCoverOpen(true);
        // Opening the cover adds 11 and then the power state 2004.
        awaitUpdates(2001, 11, 2004);
        assertTrue(pos.getCoverOpen());
        assertEquals(2004, pos.getPowerState());
        // With the cover open, printing fails with Extended and CoverOpen and sends nothing.
        try {
            pos.printNormal(2, "A");
            fail();
        } catch (PosException e) {
            assertEquals(ErrorCode.Extended.toInt(), e.getErrorCode());
            assertEquals(ErrorCodeExtended.CoverOpen.toInt(), e.getErrorCodeExtended());
        }
        assertEquals("", printed());

        printer.setCoverOpen(false);
        // Closing the cover adds 12 and then 2001.
        awaitUpdates(2001, 11, 2004, 12, 2001);
        assertFalse(pos.getCoverOpen());
        // The first send after the error runs the init sequence again.
        pos.printNormal(2, "A");
        assertTrue(printed().startsWith("1B 40 1D 61 07 1D 45 00 1C 72 81 00 1C 72 80 1B 7B 00"));

        printer.setPaperNearEnd(true);
        await(() -> pos.getRecNearEnd());
        printer.setPaperEmpty(true);
        await(() -> pos.getRecEmpty());
        printer.setPaperNearEnd(false);
        printer.setPaperEmpty(false);
        // The paper changes add five more codes, ending with the power state back at 2001.
        awaitUpdates(2001, 11, 2004, 12, 2001, 25, 2004, 24, 26, 2001);
        assertFalse(pos.getRecEmpty());
        assertFalse(pos.getRecNearEnd());
        // The status flags of this model never raise a DirectIO event.
        assertEquals(Collections.emptyList(), directIO);
    }

    @Test
    public void frozenOrRemovedListenersHearNothing() throws Exception {
        enabled(PrinterModel.Ftp_62gDsl000);
        pos.addStatusUpdateListener(updateListener);
        // While frozen, the getter already sees the open cover but no update is delivered. The
        // sleep gives any delivered event time to arrive.
        pos.setFreezeEvents(true);
        printer.setCoverOpen(true);
        await(() -> pos.getCoverOpen());
        Thread.sleep(300);
        assertEquals(Collections.emptyList(), updates);
        pos.setFreezeEvents(false);
        // Unfreezing delivers the held 11.
        awaitUpdates(11);

        pos.removeStatusUpdateListener(updateListener);
        printer.setCoverOpen(false);
        await(() -> !pos.getCoverOpen());
        Thread.sleep(300);
        // After removal, closing the cover adds nothing, so only the 11 remains.
        assertEquals(Arrays.asList(11), updates);
    }
}
