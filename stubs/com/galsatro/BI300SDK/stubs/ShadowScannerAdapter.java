/*
 * Robolectric shadow of BluetoothAdapter.
 */
package com.galsatro.BI300SDK.stubs;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothServerSocket;

import java.io.IOException;
import java.util.UUID;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothAdapter;

/**
 * Part of the stand-in for the BI300 scanner: Robolectric's adapter keeps no listening server socket, so
 * this one keeps the last that listenUsingRfcommWithServiceRecord returned, for a scanner to dial in to.
 * Like a real adapter, it can't listen while Bluetooth is off; Bluetooth starts on.
 */
@Implements(BluetoothAdapter.class)
public class ShadowScannerAdapter extends ShadowBluetoothAdapter {
    BluetoothServerSocket serverSocket;

    {
        // Real adapters report hardware state; this shadow starts every instance enabled.
        setState(BluetoothAdapter.STATE_ON);
    }

    @Implementation
    @Override
    protected BluetoothServerSocket listenUsingRfcommWithServiceRecord(String name, UUID uuid) throws IOException {
        if (!isEnabled()) {
            throw new IOException("Bluetooth is off");
        }
        serverSocket = super.listenUsingRfcommWithServiceRecord(name, uuid);
        return serverSocket;
    }
}
