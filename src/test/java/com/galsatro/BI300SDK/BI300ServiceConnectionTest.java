/*
 * Covers the life of the connection rather than single commands. The tests check the state
 * messages and device name sent on connect, failing to reach a scanner that is switched off, and
 * listening for a scanner that dials in. They also check stopping, live scans, raw writes, a link
 * lost mid-session, moving events to another handler, and commands sent with no link. Each test
 * stops the service afterwards. Two small helpers, compartTimeto and byteToInt, are checked
 * directly.
 */
package com.galsatro.BI300SDK;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothAdapter;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

/** The connection: connect, listen, stop, live scans, raw writes, a dropped link, the handler. */
public class BI300ServiceConnectionTest extends ScannerTestBase {

    @After
    public void disconnect() {
        service.stop();
    }

    @Test
    public void connectReportsConnectingThenConnectedAndTheDeviceName() throws Exception {
        connect();
        assertEquals(Arrays.asList(BI300Service.STATE_CONNECTING, BI300Service.STATE_CONNECTED), states());
        Message name = messages(BI300Service.MESSAGE_DEVICE_NAME).get(0);
        assertEquals("BI300", name.getData().getString(BI300Service.DEVICE_NAME));
    }

    @Test
    public void connectToAScannerThatIsOffFailsAndListens() throws Exception {
        // A scanner that is switched off refuses the connect, so the service reports the failure
        // as a toast and falls back to listening.
        scanner.setPowered(false);
        service.connect(device);
        awaitState(BI300Service.STATE_LISTEN);
        assertEquals("Unable to connect device", lastToast());
    }

    @Test
    public void startListensAndAScannerThatDialsInIsConnected() throws Exception {
        service.start();
        assertEquals(Arrays.asList(BI300Service.STATE_LISTEN), states());
        scanner.connect();
        awaitState(BI300Service.STATE_CONNECTED);
        assertEquals("BI300", messages(BI300Service.MESSAGE_DEVICE_NAME).get(0).getData().getString(BI300Service.DEVICE_NAME));
        assertEquals(device.getAddress().replace(":", ""), service.biGetSerialNo());
    }

    @Test
    public void startWithBluetoothOffListensForNothingWithoutACrash() throws Exception {
        // With Bluetooth off, listening fails on the accept thread, and a crash there would not
        // fail the test. Uncaught exceptions are therefore collected here, and the previous
        // handler is restored in finally so other tests are not affected.
        List<Throwable> crashes = new ArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            BluetoothAdapter.getDefaultAdapter().disable();
            service.start();
            // Waits up to 5 s for the accept thread to end, so that any crash has already happened
            // before the check.
            ReflectionHelpers.<Thread>getField(service, "mAcceptThread").join(5000);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        assertEquals(Arrays.asList(), crashes);
        assertEquals(BI300Service.STATE_LISTEN, service.getState());
    }

    @Test
    public void stopDisconnects() throws Exception {
        connect();
        service.stop();
        assertEquals(BI300Service.STATE_NONE, service.getState());
        assertEquals(BI300Service.STATE_NONE, (int) states().get(states().size() - 1));
        // After stop, commands return null without sending a frame.
        int sent = scanner.received().size();
        assertNull(service.biGetBatteryStatus());
        assertEquals(sent, scanner.received().size());
    }

    @Test
    public void aLiveScanReachesTheHandler() throws Exception {
        connect();
        scanner.scan("4901234567894");
        // The scan is sent from the scanner's own thread, so await polls until the handler has it.
        await(() -> !messages(BI300Service.MESSAGE_READ).isEmpty());
        Message read = messages(BI300Service.MESSAGE_READ).get(0);
        // arg1 marks how many bytes of the buffer in obj are valid.
        assertEquals("4901234567894", new String((byte[]) read.obj, 0, read.arg1));
    }

    @Test
    public void writeSendsRawBytes() throws Exception {
        connect();
        byte[] battery = {0x7E, 0x04, 0, 0, (byte) 0x84, 0, 0, 0, 0};
        service.write(battery);
        await(() -> !scanner.received().isEmpty());
        assertArrayEquals(battery, scanner.received().get(0));
        // The write message carries the very array that was passed in.
        assertSame(battery, messages(BI300Service.MESSAGE_WRITE).get(0).obj);
    }

    @Test
    public void aDroppedLinkIsReportedAndTheServiceListens() throws Exception {
        connect();
        // A successful command first proves that the link is up before the power is cut.
        assertTrue(service.biGetBatteryStatus() != null);
        // The scanner's thread stops, which the service sees as a lost link: it shows a toast,
        // then listens again.
        scanner.setPowered(false);
        await(() -> lastToast() != null);
        assertEquals("Device connection was lost", lastToast());
        awaitState(BI300Service.STATE_LISTEN);
    }

    @Test
    public void eventsGoToTheHandlerLastSet() throws Exception {
        connect();
        List<Message> second = new ArrayList<>();
        Handler other = recorder(second);
        service.SetHandler(other);
        assertSame(other, service.GetHandler());
        int before = messages(BI300Service.MESSAGE_STATE_CHANGE).size();
        service.stop();
        // Called only to idle the looper, so that messages posted to the other handler are
        // delivered before second is read.
        messages(BI300Service.MESSAGE_STATE_CHANGE);
        assertEquals(BI300Service.STATE_NONE, second.get(second.size() - 1).arg1);
        // The first handler must receive nothing more after the switch.
        assertEquals(before, messages(BI300Service.MESSAGE_STATE_CHANGE).size());
    }

    @Test
    public void withoutALinkCommandsAnswerNothing() {
        // Without a link, objects come back null, counts -1 and setters false, and no frame
        // reaches the scanner.
        assertNull(service.biGetBatteryStatus());
        assertEquals(-1, service.biGetStorageStatus());
        assertFalse(service.biSetPrefix("A"));
        assertNull(service.biGetSequenceCommandData());
        assertFalse(service.biCustomFileUpload("a.bin", new byte[1]));
        assertTrue(scanner.received().isEmpty());
    }

    @Test
    public void compartTimetoTellsWhetherTheFirstTimeIsNotLater() {
        // Times are year-1900, month, day, hour, minute and second. These two differ only in the
        // second, and equal times count as not later.
        byte[] earlier = {126, 0, 1, 10, 0, 0};
        byte[] later = {126, 0, 1, 10, 0, 1};
        assertTrue(service.compartTimeto(earlier, later));
        assertTrue(service.compartTimeto(earlier, earlier));
        assertFalse(service.compartTimeto(later, earlier));
    }

    @Test
    public void byteToIntReadsFourBytesHighFirst() {
        // Reads four bytes from index 1, high byte first: 0x12, 0x34, 0x56 and 0x98 give
        // 0x12345698. Four 0xFF bytes give -1, because the top byte carries the sign.
        byte[] data = {9, 0x12, 0x34, 0x56, (byte) 0x98};
        assertEquals(0x12345698, service.byteToInt(data, 1));
        assertEquals(-1, service.byteToInt(new byte[] {-1, -1, -1, -1}, 0));
    }
}
