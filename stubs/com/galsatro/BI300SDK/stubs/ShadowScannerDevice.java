/*
 * Robolectric shadow of BluetoothDevice.
 */
package com.galsatro.BI300SDK.stubs;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.util.UUID;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;

/**
 * Part of the stand-in for the BI300 scanner: like a real device, and unlike Robolectric's shared one,
 * every createRfcommSocketToServiceRecord call gives a fresh socket, served by the scanner behind the device.
 */
@Implements(BluetoothDevice.class)
public class ShadowScannerDevice extends ShadowBluetoothDevice {
    @RealObject
    private BluetoothDevice device;

    @Implementation
    @Override
    protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) throws IOException {
        BluetoothSocket socket = Shadow.newInstanceOf(BluetoothSocket.class);
        BI300Scanner scanner = BI300Scanner.of(device);
        // Real Android defers reaching the remote device to connect(); this stub settles the
        // socket immediately.
        if (scanner.powered) {
            scanner.serve(socket);
        } else {
            socket.close(); // a scanner that is off can't be connected
        }
        return socket;
    }
}
