package com.galsatro.BI300SDK.stubs;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothServerSocket;
import org.robolectric.shadows.ShadowBluetoothSocket;

/**
 * A stand-in for the BI300 scanner, the Bluetooth device that BI300Service drives. It reads the command
 * frames that come over an RFCOMM socket (ShadowScannerDevice, ShadowScannerAdapter) and answers them from
 * state of its own: settings as set (factory values zero or empty), its clock, stored barcodes, files and
 * battery. It writes only from the thread that serves the socket, so that when it is switched off the
 * phone's reads fail as a dropped link does.
 */
public class BI300Scanner {
    private static final Map<String, BI300Scanner> scanners = new HashMap<>();
    private static final byte OK = 0x00, FAIL = 0x01, START = 0x01, GETDATA = 0x02;
    private static final int FIRMWARE_MAJOR = 2, FIRMWARE_MINOR = 7, CHUNK = 128;

    private final BluetoothDevice device;
    private final List<byte[]> received = new ArrayList<>();
    private final Queue<byte[]> scans = new ConcurrentLinkedQueue<>();
    // settings by command << 8 | product id, value bytes as set
    private final Map<Integer, byte[]> settings = new HashMap<>();
    private final Map<Integer, Integer> dataLengths = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    // each: symbology, year-1900, month, day, hour, minute, second, 0, data
    private final List<byte[]> stored = new ArrayList<>();
    volatile boolean powered = true;
    private boolean acLine;
    private int battery;
    private long clockOffset;
    private String fileName;
    private ByteArrayOutputStream upload;
    private int downloaded;

    private BI300Scanner(BluetoothDevice device) {
        this.device = device;
    }

    /** The scanner behind a device: one per Bluetooth address. */
    public static synchronized BI300Scanner of(BluetoothDevice device) {
        return scanners.computeIfAbsent(device.getAddress(), address -> new BI300Scanner(device));
    }

    /** Off: connecting fails, and an open link drops. */
    public void setPowered(boolean on) {
        powered = on;
    }

    /** level: 0 high, 1 low, 2 critical. */
    public synchronized void setBattery(boolean acLine, int level) {
        this.acLine = acLine;
        this.battery = level;
    }

    /** A barcode read while not connected, kept for download. */
    public synchronized void store(int symbology, Date time, String data) {
        byte[] text = data.getBytes(Charset.forName("Shift-JIS"));
        byte[] record = Arrays.copyOf(bytes(symbology, time.getYear(), time.getMonth(), time.getDate(),
                time.getHours(), time.getMinutes(), time.getSeconds(), 0), 8 + text.length);
        System.arraycopy(text, 0, record, 8, text.length);
        stored.add(record);
    }

    /** A live read, sent to the phone at once. */
    public void scan(String data) {
        scans.add(data.getBytes());
    }

    /** Dials the phone, which listens after BI300Service.start(). */
    public void connect() {
        ShadowScannerAdapter adapter = Shadow.extract(BluetoothAdapter.getDefaultAdapter());
        ShadowBluetoothServerSocket server = Shadow.extract(adapter.serverSocket);
        if (powered) {
            serve(server.deviceConnected(device));
        }
    }

    /** Every command frame it got, in order. */
    public synchronized List<byte[]> received() {
        return new ArrayList<>(received);
    }

    void serve(BluetoothSocket socket) {
        Thread thread = new Thread(() -> run(socket), "BI300Scanner " + device.getAddress());
        thread.setDaemon(true);
        thread.start();
    }

    private void run(BluetoothSocket socket) {
        ShadowBluetoothSocket link = Shadow.extract(socket);
        InputStream in = link.getOutputStreamSink();
        OutputStream out = link.getInputStreamFeeder();
        byte[] got = new byte[0];
        try {
            // a socket that is closed before it connects is never served
            for (int waited = 0; !socket.isConnected(); waited += 5) {
                if (waited > 5000) {
                    return;
                }
                Thread.sleep(5);
            }
            while (socket.isConnected() && powered) {
                byte[] scan = scans.poll();
                if (scan != null) {
                    out.write(scan);
                    out.flush(); // wakes the phone's read
                }
                int available = in.available();
                if (available > 0) {
                    byte[] more = new byte[available];
                    got = concat(got, Arrays.copyOf(more, in.read(more)));
                }
                int length;
                while (got.length > 0 && got.length >= (length = frameLength(got))) {
                    out.write(answer(Arrays.copyOf(got, length)));
                    out.flush();
                    got = Arrays.copyOfRange(got, length, got.length);
                }
                Thread.sleep(5);
            }
        } catch (IOException | InterruptedException e) {
            // the phone has gone
        }
    }

    private static int frameLength(byte[] got) {
        if (got[0] != 0x7E) {
            return 7; // "bb$clct"
        }
        return got.length < 7 ? Integer.MAX_VALUE : 9 + ((got[5] & 0xFF) | (got[6] & 0xFF) << 8);
    }

    private synchronized byte[] answer(byte[] frame) {
        received.add(frame);
        if (frame[0] != 0x7E) {
            return reply(0x06, 0, bytes(OK, stored.size()));
        }
        int command = frame[1];
        byte[] p = Arrays.copyOfRange(frame, 7, frame.length - 2);
        switch (command) {
            case 0x04:
                return reply(command, 0, bytes(OK, acLine ? 1 : 0, battery));
            case 0x05:
                if (p[0] == 0) {
                    Date now = new Date(System.currentTimeMillis() + clockOffset);
                    return reply(command, 0, bytes(OK, now.getYear(), now.getMonth(), now.getDate(),
                            now.getHours(), now.getMinutes(), now.getSeconds()));
                }
                clockOffset = new Date(p[1], p[2], p[3], p[4], p[5], p[6]).getTime() - System.currentTimeMillis();
                return reply(command, 0, bytes(OK));
            case 0x06:
                return reply(command, 0, bytes(OK, stored.size()));
            case 0x09:
                return storedBarcode(frame[2] & 0xFF, p);
            case 0x0C:
                return file(p);
            case 0x0E: {
                int key = command << 16 | p[1] << 8 | p[2];
                if (p[0] == 0) {
                    byte[] value = settings.getOrDefault(key, new byte[1]);
                    return reply(command, 0, bytes(OK, p[1], p[2], value[0]));
                }
                settings.put(key, new byte[] {p[3]});
                return reply(command, 0, bytes(OK));
            }
            case 0x0F:
                return product(p);
            default: // 0x07 prefix, 0x08 suffix, 0x0A scan mode, 0x0B buzzer
                return setting(command << 8, p, 1);
        }
    }

    private byte[] setting(int key, byte[] p, int from) {
        if (p[0] == 0) {
            boolean text = key == 0x0700 || key == 0x0800 || key == 0x0F16 || key == 0x0F03;
            byte[] factory = text ? new byte[key == 0x0F03 ? 1 : 0] : new byte[4];
            return reply(key >> 8, 0, concat(bytes(OK), settings.getOrDefault(key, factory)));
        }
        settings.put(key, Arrays.copyOfRange(p, from, p.length));
        return reply(key >> 8, 0, bytes(OK));
    }

    private byte[] product(byte[] p) {
        int id = p[1];
        if (p[0] == 0) {
            switch (id) {
                case 0x00:
                    return reply(0x0F, 0, bytes(OK, FIRMWARE_MAJOR, FIRMWARE_MINOR));
                case 0x01:
                    return reply(0x0F, 0, concat(bytes(OK), device.getAddress().replace(":", "").getBytes()));
                case 0x14: {
                    int length = dataLengths.getOrDefault((p[2] & 0xFF) | (p[3] & 0xFF) << 8, 0);
                    return reply(0x0F, 0, bytes(OK, length, length >> 8));
                }
                default:
                    return setting(0x0F00 | id, p, 2);
            }
        }
        switch (id) {
            case 0x04:
                stored.clear();
                break;
            case 0x06:
                settings.clear();
                dataLengths.clear();
                break;
            case 0x12: // beep: heard, not kept
                break;
            case 0x14:
                dataLengths.put(p[2] & 0xFF, (p[6] & 0xFF) | (p[7] & 0xFF) << 8);
                break;
            case 0x15:
                dataLengths.clear();
                break;
            default:
                return setting(0x0F00 | id, p, 2);
        }
        return reply(0x0F, 0, bytes(OK));
    }

    private byte[] storedBarcode(int record, byte[] p) {
        if (p[0] == START) {
            int count = stored.size();
            return reply(0x09, 0, bytes(START, count, count >> 8, count >> 16, count >> 24));
        }
        if (record < 1 || record > stored.size()) {
            return reply(0x09, record, new byte[0]);
        }
        return reply(0x09, record, concat(bytes(GETDATA), stored.get(record - 1)));
    }

    private byte[] file(byte[] p) {
        int kind = p[0];
        if (kind == 3) {
            boolean deleted = files.remove(name(p, 1)) != null;
            return reply(0x0C, 0, bytes(deleted ? OK : FAIL));
        }
        if (p[1] == START) {
            fileName = name(p, kind == 1 ? 6 : 2);
            upload = new ByteArrayOutputStream();
            downloaded = 0;
            boolean ready = kind == 1 || files.containsKey(fileName);
            return reply(0x0C, 0, bytes(kind, START, ready ? 1 : 0));
        }
        if (kind == 1) {
            if (p[2] == 0) {
                files.put(fileName, upload.toByteArray());
                return reply(0x0C, 0, new byte[0]);
            }
            upload.write(p, 7, number(p, 3));
            return reply(0x0C, 0, bytes(kind, GETDATA, 1));
        }
        byte[] file = files.get(fileName);
        int length = Math.min(CHUNK, file.length - downloaded);
        if (length <= 0) {
            return reply(0x0C, 0, bytes(kind, GETDATA, 0));
        }
        byte[] chunk = concat(bytes(kind, GETDATA, 1, length, length >> 8, 0, 0),
                Arrays.copyOfRange(file, downloaded, downloaded + length));
        downloaded += length;
        return reply(0x0C, 0, chunk);
    }

    // the name that follows its 4-byte length, which starts at p[at]
    private static String name(byte[] p, int at) {
        return new String(p, at + 4, number(p, at), StandardCharsets.UTF_16LE);
    }

    private static int number(byte[] p, int at) {
        return (p[at] & 0xFF) | (p[at + 1] & 0xFF) << 8 | (p[at + 2] & 0xFF) << 16 | (p[at + 3] & 0xFF) << 24;
    }

    private static byte[] reply(int command, int sequence, byte[] payload) {
        byte[] head = bytes(0x7E, command, sequence, 0, command, payload.length, payload.length >> 8);
        return Arrays.copyOf(concat(head, payload), head.length + payload.length + 2);
    }

    private static byte[] bytes(int... values) {
        byte[] result = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            result[i] = (byte) values[i];
        }
        return result;
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] result = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, result, a.length, b.length);
        return result;
    }
}
