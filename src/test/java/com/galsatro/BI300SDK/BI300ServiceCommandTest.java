/*
 * Checks each scanner command against the scanner's own state over a live connection: a setting is
 * written, read back and compared. For ranged settings, the test records how many frames the
 * scanner has received, tries values just outside the range, and expects false with no new frame
 * sent. A few tests instead pin the exact bytes of the last frame through lastFrame(), or check
 * that a command ends the connection. Every test connects before it runs and stops the service
 * afterwards, and through the base class each test gets a scanner of its own.
 */
package com.galsatro.BI300SDK;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The scanner's commands, each through a live link to a stand-in scanner. */
public class BI300ServiceCommandTest extends ScannerTestBase {

    @Before
    public void connectToTheScanner() throws Exception {
        connect();
    }

    @After
    public void disconnect() {
        service.stop();
    }

    /**
     * Builds a predictable string of the given length by cycling a to z; text(28) is the alphabet
     * followed by "ab". Comparing text(20) with what comes back after setting text(25) shows that
     * the value was cut, not refused.
     */
    private static String text(int length) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < length; i++) {
            text.append((char) ('a' + i % 26));
        }
        return text.toString();
    }

    /**
     * Gives the newest frame the scanner received. It needs at least one frame, because an empty
     * list would make get(-1) throw.
     */
    private byte[] lastFrame() {
        List<byte[]> received = scanner.received();
        return received.get(received.size() - 1);
    }

    @Test
    public void batteryStatus() {
        // AC on with level 2, which the service must report as ON and CRITICAL.
        scanner.setBattery(true, 2);
        BatteryStatus status = service.biGetBatteryStatus();
        assertEquals(ACLineType.ON, status.acline);
        assertEquals(BatteryStatusType.CRITICAL, status.batterystatus);
    }

    @Test
    public void clock() {
        Date time = new Date(125, 11, 24, 18, 30, 0);
        assertTrue(service.biSetTime(time));
        // Times are kept in whole seconds, and the scanner's clock keeps running between the set
        // and the get. The read-back can therefore only be later than the set time, and up to 2 s
        // of drift is accepted.
        long drift = service.biGetTime().getTime() - time.getTime();
        assertTrue("drift " + drift, drift >= 0 && drift <= 2000);
    }

    @Test
    public void storageStatusCountsStoredBarcodes() {
        scanner.store(1, new Date(), "A");
        scanner.store(1, new Date(), "B");
        assertEquals(2, service.biGetStorageStatus());
    }

    @Test
    public void prefixAndSuffixAreSetCutTo20() {
        // A short value round-trips unchanged. Values of 25 and 21 characters still return true,
        // but read back as their first 20.
        assertTrue(service.biSetPrefix("<<"));
        assertEquals("<<", service.biGetPrefix());
        assertTrue(service.biSetPrefix(text(25)));
        assertEquals(text(20), service.biGetPrefix());
        assertTrue(service.biSetSuffix(text(21)));
        assertEquals(text(20), service.biGetSuffix());
    }

    @Test
    public void storedBarcodesDownloadOldestFirst() {
        // The records are stored newest, oldest, middle, and the download must come back sorted by
        // time. Newest and middle are one second apart. Each entry is the symbology,
        // Date.toString() and the text, joined by commas.
        Date newest = new Date(126, 2, 1, 9, 0, 0);
        Date oldest = new Date(125, 0, 31, 23, 59, 59);
        Date middle = new Date(126, 2, 1, 8, 59, 59);
        scanner.store(3, newest, "NEW");
        // Symbology 200 does not fit a signed byte, so reading back "200" shows that it is taken
        // as unsigned. The Japanese text checks that the text survives the scanner's Shift-JIS
        // encoding.
        scanner.store(200, oldest, "バーコード");
        scanner.store(7, middle, "MID");
        Vector<Object> data = service.biGetSequenceCommandData();
        assertEquals(Arrays.asList("200," + oldest + ",バーコード", "7," + middle + ",MID", "3," + newest + ",NEW"), data);
        // biCollectingOnce indexes the last downloaded list from 0, so 1 gives the middle entry.
        // An index of 3 is one past the end and -1 is before the start, and both give null.
        assertEquals("7," + middle + ",MID", service.biCollectingOnce(1));
        assertNull(service.biCollectingOnce(3));
        assertNull(service.biCollectingOnce(-1));
    }

    @Test
    public void collectingOnceBeforeAnyDownloadIsNull() {
        // The result is null both before any download and after a download that found nothing.
        assertNull(service.biCollectingOnce(0));
        assertTrue(service.biGetSequenceCommandData().isEmpty());
        assertNull(service.biCollectingOnce(0));
    }

    @Test
    public void buzzerVolume() {
        assertTrue(service.biSetBuzzerVolume(BuzzerVolumeType.MIDDLE));
        assertEquals(BuzzerVolumeType.MIDDLE, service.biGetBuzzerVolume());
    }

    @Test
    public void directCommandDataCountAndTheNextCommand() {
        scanner.setBattery(false, 1);
        // The raw text command is answered with the stored count. The battery read that follows
        // must still get its own answer, LOW, and not a reply left over from that command.
        assertTrue(service.biGetDirectCommandDataCount());
        assertEquals("bb$clct", new String(lastFrame()));
        assertEquals(BatteryStatusType.LOW, service.biGetBatteryStatus().batterystatus);
    }

    @Test
    public void scanModeWithItsTimeoutChecked() {
        // The timeout accepts up to 9999 and is read back along with the mode. Switching back to
        // SINGLE shows that the mode is stored, not fixed.
        ScanMode mode = new ScanMode();
        mode.scanMode = ScanModeType.CONTINUOUS;
        mode.nTimeOut = 9999;
        assertTrue(service.biSetScanMode(mode));
        ScanMode read = service.biGetScanMode();
        assertEquals(ScanModeType.CONTINUOUS, read.scanMode);
        assertEquals(9999, read.nTimeOut);
        mode.scanMode = ScanModeType.SINGLE;
        assertTrue(service.biSetScanMode(mode));
        assertEquals(ScanModeType.SINGLE, service.biGetScanMode().scanMode);

        // Counting frames before the bad values proves that 10000 and -1 are refused on the phone,
        // with nothing sent.
        int sent = scanner.received().size();
        mode.nTimeOut = 10000;
        assertFalse(service.biSetScanMode(mode));
        mode.nTimeOut = -1;
        assertFalse(service.biSetScanMode(mode));
        assertEquals(sent, scanner.received().size());
    }

    @Test
    public void bluetoothIdAsksTheBuzzerFrame() {
        // Only the bytes of the request are pinned here; the id itself is checked only for not
        // being null.
        String id = service.biGetBluetoothID();
        assertTrue(id != null);
        assertArrayEquals(new byte[] {0x7E, 0x0B, 0, 0, (byte) 0x8B, 1, 0, 0, 0, 0}, lastFrame());
    }

    @Test
    public void firmwareAndSerialNumber() {
        // The scanner answers version 2.7 and gives its address without colons as the serial
        // number.
        assertEquals("2.7", service.biGetImageVersion());
        assertEquals(device.getAddress().replace(":", ""), service.biGetSerialNo());
    }

    @Test
    public void clearAllData() {
        // One barcode is stored and then cleared, so the count must drop to 0.
        scanner.store(1, new Date(), "A");
        assertTrue(service.biClearAllData());
        assertEquals(0, service.biGetStorageStatus());
    }

    @Test
    public void sleepModeTimeFrom0To10() {
        // Both ends of the range, 10 and 0, are accepted; 11 and -1 are refused before anything is
        // sent.
        assertTrue(service.biSetSleepModeTime(10));
        assertEquals(10, service.biGetSleepModeTime());
        assertTrue(service.biSetSleepModeTime(0));
        assertEquals(0, service.biGetSleepModeTime());
        int sent = scanner.received().size();
        assertFalse(service.biSetSleepModeTime(11));
        assertFalse(service.biSetSleepModeTime(-1));
        assertEquals(sent, scanner.received().size());
    }

    @Test
    public void factoryDefaultThenDisconnects() {
        // A factory default returns true, sends the pinned frame, and leaves the service
        // disconnected in STATE_NONE.
        assertTrue(service.biSetDefault());
        assertArrayEquals(new byte[] {0x7E, 0x0F, 0, 0, (byte) 0x8F, 2, 0, 1, 6, 0, 0}, lastFrame());
        assertEquals(BI300Service.STATE_NONE, service.getState());
    }

    @Test
    public void beepDelaysFrom0To3000() {
        // The connect and disconnect delays are kept apart (3000 and 1234). For both, 3001 and -1
        // are refused without a frame.
        assertTrue(service.biSetConnectBeepDelayTime(3000));
        assertTrue(service.biSetDisconnectBeepDelayTime(1234));
        assertEquals(3000, service.biGetConnectBeepDelayTime());
        assertEquals(1234, service.biGetDisconnectBeepDelayTime());
        int sent = scanner.received().size();
        assertFalse(service.biSetConnectBeepDelayTime(3001));
        assertFalse(service.biSetConnectBeepDelayTime(-1));
        assertFalse(service.biSetDisconnectBeepDelayTime(3001));
        assertFalse(service.biSetDisconnectBeepDelayTime(-1));
        assertEquals(sent, scanner.received().size());
    }

    @Test
    public void cancelButton() {
        // The button starts as DISABLE on a fresh scanner; its mode is a separate plain number.
        assertEquals(CancelBtnType.DISABLE, service.biGetCancelBtnStatus());
        assertTrue(service.biSetCancelBtnStatus(CancelBtnType.ENABLE));
        assertEquals(CancelBtnType.ENABLE, service.biGetCancelBtnStatus());
        assertTrue(service.biSetCancelBtnMode(2));
        assertEquals(2, service.biGetCancelBtnMode());
    }

    @Test
    public void enableSwitches() {
        // All four switches start as DISABLE and are enabled independently, and turning one off
        // again is read back.
        assertEquals(BtnType.DISABLE, service.biGetDisconnectedScan());
        assertTrue(service.biSetDisconnectedScan(BtnType.ENABLE));
        assertTrue(service.biSetConnectedScan(BtnType.ENABLE));
        assertTrue(service.biSetBatteryAlert(BtnType.ENABLE));
        assertTrue(service.biSetScanBtnModeChange(BtnType.ENABLE));
        assertEquals(BtnType.ENABLE, service.biGetDisconnectedScan());
        assertEquals(BtnType.ENABLE, service.biGetConnectedScan());
        assertEquals(BtnType.ENABLE, service.biGetBatteryAlert());
        assertEquals(BtnType.ENABLE, service.biGetScanBtnModeChange());
        assertTrue(service.biSetConnectedScan(BtnType.DISABLE));
        assertEquals(BtnType.DISABLE, service.biGetConnectedScan());
    }

    @Test
    public void playBeepFrom0To3000Ms() {
        // biPlayBeep returns nothing, so the frame itself is checked. 3000 is 0x0BB8, so byte 13
        // holds 0xB8 and byte 14 holds 0x0B, which 0xB8 | 0x0B << 8 rebuilds into 3000.
        service.biPlayBeep(2, 3000);
        byte[] beep = lastFrame();
        assertEquals(0x12, beep[8]);
        assertEquals(2, beep[9]);
        assertEquals(3000, (beep[13] & 0xFF) | (beep[14] & 0xFF) << 8);
        int sent = scanner.received().size();
        // Out-of-range durations send nothing, so the frame count stays the same.
        service.biPlayBeep(2, 3001);
        service.biPlayBeep(2, -1);
        assertEquals(sent, scanner.received().size());
    }

    @Test
    public void beamKeepTimeFrom0To3000() {
        // 2500 round-trips; 3001 and -1 are refused with nothing sent.
        assertTrue(service.biSetBeamKeepTime(2500));
        assertEquals(2500, service.biGetBeamKeepTime());
        int sent = scanner.received().size();
        assertFalse(service.biSetBeamKeepTime(3001));
        assertFalse(service.biSetBeamKeepTime(-1));
        assertEquals(sent, scanner.received().size());
    }

    @Test
    public void scanDataLengthPerIndexThenDefault() {
        // Lengths are kept per index: 300 is set at index 3, while index 4, never set, reads 0.
        // Resetting the lengths to default ends the connection, just as biSetDefault does.
        assertTrue(service.biSetScanDataLength(3, 300));
        assertEquals(300, service.biGetScanDataLength(3));
        assertEquals(0, service.biGetScanDataLength(4));
        assertTrue(service.biSetScanDataLengthDefault());
        assertArrayEquals(new byte[] {0x7E, 0x0F, 0, 0, (byte) 0x8F, 2, 0, 1, 0x15, 0, 0}, lastFrame());
        assertEquals(BI300Service.STATE_NONE, service.getState());
    }

    @Test
    public void symbologyOnOff() {
        // A symbology starts off, and enabling CODE39 must not switch on CODE93.
        assertFalse(service.biGetSymbologyOnOff(Symbology.CODE39));
        assertTrue(service.biSetSymbologyOnOff(Symbology.CODE39, true));
        assertTrue(service.biGetSymbologyOnOff(Symbology.CODE39));
        assertFalse(service.biGetSymbologyOnOff(Symbology.CODE93));
    }

    @Test
    public void symbologyOptionWithItsValueRange() {
        // 255 is the top of the Interleaved 2 of 5 length range. Options are kept per symbology
        // and option, and one never set, such as the Codabar check digit, reads 0.
        assertTrue(service.biSetSymbologyOption(Symbology.INTERLEAVED2OF5, SymbologyOption.INTERLEAVED2OF5_OPT_LENGTH_MAX, 255));
        assertEquals(255, service.biGetSymbologyOption(Symbology.INTERLEAVED2OF5, SymbologyOption.INTERLEAVED2OF5_OPT_LENGTH_MAX));
        assertTrue(service.biSetSymbologyOption(Symbology.MSI, SymbologyOption.MSI_OPT_CHECK_DIGIT_ALGORITHM, 2));
        assertTrue(service.biSetSymbologyOption(Symbology.CODE39, SymbologyOption.CODE39_OPT_FULL_ASCII, 1));
        assertEquals(2, service.biGetSymbologyOption(Symbology.MSI, SymbologyOption.MSI_OPT_CHECK_DIGIT_ALGORITHM));
        assertEquals(1, service.biGetSymbologyOption(Symbology.CODE39, SymbologyOption.CODE39_OPT_FULL_ASCII));
        assertEquals(0, service.biGetSymbologyOption(Symbology.CODABAR, SymbologyOption.CODABAR_OPT_CHECK_DIGIT));

        // Each bad value is one past its option's range: 3 for the MSI algorithm, 256 and -1 for a
        // length, and 2 for the UCC/EAN-128 flag. None of them may reach the scanner.
        int sent = scanner.received().size();
        assertFalse(service.biSetSymbologyOption(Symbology.MSI, SymbologyOption.MSI_OPT_CHECK_DIGIT_ALGORITHM, 3));
        assertFalse(service.biSetSymbologyOption(Symbology.INTERLEAVED2OF5, SymbologyOption.INTERLEAVED2OF5_OPT_LENGTH_MIN, 256));
        assertFalse(service.biSetSymbologyOption(Symbology.INTERLEAVED2OF5, SymbologyOption.INTERLEAVED2OF5_OPT_LENGTH_MIN, -1));
        assertFalse(service.biSetSymbologyOption(Symbology.CODE128, SymbologyOption.CODE128_OPT_UCCEAN_128, 2));
        assertEquals(sent, scanner.received().size());
    }

    @Test
    public void userNotificationMessageCutTo255() {
        // 200 characters fit; 300 are accepted but stored as the first 255.
        assertTrue(service.biSetUserNotiMsg(text(200)));
        assertEquals(text(200), service.biGetUserNotiMsg());
        assertTrue(service.biSetUserNotiMsg(text(300)));
        assertEquals(text(255), service.biGetUserNotiMsg());
    }

    @Test
    public void bluetoothPinOf4To6Digits() {
        // Six digits are accepted. Three digits, seven digits, a letter among digits, or null are
        // refused before anything is sent.
        assertTrue(service.biSetBluetoothPin("123456"));
        assertEquals("123456", service.biGetBluetoothPin());
        int sent = scanner.received().size();
        assertFalse(service.biSetBluetoothPin("123"));
        assertFalse(service.biSetBluetoothPin("1234567"));
        assertFalse(service.biSetBluetoothPin("12a4"));
        assertFalse(service.biSetBluetoothPin(null));
        assertEquals(sent, scanner.received().size());
    }

    @Test
    public void customFileUploadDownloadDelete() {
        // The content is i * 7 wrapped to a byte, so it is not uniform. The scanner sends
        // downloads in 128-byte chunks, so 300 bytes take 128 + 128 + 44, while 256 bytes end
        // exactly on a chunk edge.
        byte[] file = new byte[300];
        for (int i = 0; i < file.length; i++) {
            file[i] = (byte) (i * 7);
        }
        assertTrue(service.biCustomFileUpload("logo.bmp", file));
        assertTrue(service.biCustomFileUpload("even.bin", Arrays.copyOf(file, 256)));
        assertArrayEquals(file, service.biCustomFileDownload("logo.bmp"));
        assertArrayEquals(Arrays.copyOf(file, 256), service.biCustomFileDownload("even.bin"));
        // After a delete, a download gives null and a second delete returns false.
        assertTrue(service.biCustomFileDelete("logo.bmp"));
        assertNull(service.biCustomFileDownload("logo.bmp"));
        assertFalse(service.biCustomFileDelete("logo.bmp"));
    }
}
