/*
 * Drives one scanner session from start to finish and prints what comes back. A handler on the
 * main looper prints state changes, the device name, live scans and toasts. The scanner for the
 * device is first given a battery reading and three stored barcodes. The service then connects, is
 * queried and configured through calls that return their answers directly, and receives one live
 * scan before it stops. Messages from the service's threads reach the handler only when the main
 * looper is idled, so every wait below pairs a sleep with an idle.
 */
package com.galsatro.BI300SDK.example;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.galsatro.BI300SDK.BI300Service;
import com.galsatro.BI300SDK.BatteryStatus;
import com.galsatro.BI300SDK.stubs.BI300Scanner;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The library's example: an app's part of driving a BI300 scanner, here the stand-in scanner of stubs/
 * under Robolectric. Run it with: mvn -B -q test -Dtest=BI300Example
 */
@RunWith(RobolectricTestRunner.class)
public class BI300Example {

    @Test
    public void run() throws InterruptedException {
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case BI300Service.MESSAGE_STATE_CHANGE:
                        System.out.println("state: " + msg.arg1);
                        break;
                    case BI300Service.MESSAGE_DEVICE_NAME:
                        System.out.println("connected to " + msg.getData().getString(BI300Service.DEVICE_NAME));
                        break;
                    case BI300Service.MESSAGE_READ:
                        // arg1 is the number of valid bytes in the buffer, so only that prefix is
                        // decoded.
                        System.out.println("live scan: " + new String((byte[]) msg.obj, 0, msg.arg1));
                        break;
                    case BI300Service.MESSAGE_TOAST:
                        System.out.println("toast: " + msg.getData().getString(BI300Service.TOAST));
                        break;
                    default:
                        break;
                }
            }
        };

        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:1B:2C:3D:4E:5F");
        shadowOf(device).setName("BI300");
        // of() keeps one scanner per Bluetooth address, so this is the same scanner the service
        // reaches through device.
        BI300Scanner scanner = BI300Scanner.of(device);
        scanner.setBattery(false, 1);
        // The records are stored out of order. The second is the oldest, and the third is two
        // seconds older than the first, so the download below prints them as second, third, first.
        scanner.store(3, new Date(126, 11, 1, 9, 15, 0), "4901234567894");
        scanner.store(8, new Date(126, 10, 30, 17, 2, 41), "CODE39-0042");
        scanner.store(3, new Date(126, 11, 1, 9, 14, 58), "4909876543210");

        BI300Service service = new BI300Service(RuntimeEnvironment.getApplication(), handler);
        service.connect(device);
        // Connecting finishes on another thread. The loop sleeps to let it run, then idles the
        // looper so the state messages are delivered and printed.
        while (service.getState() != BI300Service.STATE_CONNECTED) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // One more idle delivers what was posted along with the connected state, such as the
        // device name.
        shadowOf(Looper.getMainLooper()).idle();

        BatteryStatus battery = service.biGetBatteryStatus();
        System.out.println("battery: AC " + battery.acline + ", level " + battery.batterystatus);
        System.out.println("firmware: " + service.biGetImageVersion());
        System.out.println("serial number: " + service.biGetSerialNo());
        System.out.println("set prefix: " + service.biSetPrefix("BI-"));
        System.out.println("prefix: " + service.biGetPrefix());
        System.out.println("stored barcodes, oldest first:");
        for (Object barcode : service.biGetSequenceCommandData()) {
            System.out.println("  " + barcode);
        }

        scanner.scan("9784123456787");
        // The scanner's thread sends the scan on its next pass. The pause gives the service time
        // to read it before the idle delivers MESSAGE_READ.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();

        service.stop();
        // Delivers the state change that stop() posts.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
