/*
 * Gives each test an app-side setup: a handler that records every message, a BI300Service that
 * uses it, and a device with a new address. Because BI300Scanner.of keeps one scanner per address,
 * each test gets a scanner with no settings, barcodes or frames from earlier tests. The service's
 * threads post to the main looper, which runs only when idled, so messages() idles it before
 * reading and the wait helpers poll.
 */
package com.galsatro.BI300SDK;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.galsatro.BI300SDK.stubs.BI300Scanner;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * An app's side of the link: a handler on the main looper that keeps the SDK's messages, a BI300Service,
 * and a stand-in scanner of its own for each test (scanners are kept by address).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ScannerTestBase {
    /**
     * Counts instances. JUnit makes one instance per test, so each test gets the next address: 01,
     * 02 and so on.
     */
    private static int devices;

    final List<Message> messages = new ArrayList<>();
    final Handler handler = recorder(messages);
    final BluetoothDevice device = BluetoothAdapter.getDefaultAdapter()
            .getRemoteDevice(String.format("00:1B:2C:3D:4E:%02X", ++devices));
    final BI300Scanner scanner = BI300Scanner.of(device);
    final BI300Service service = new BI300Service(RuntimeEnvironment.getApplication(), handler);

    ScannerTestBase() {
        shadowOf(device).setName("BI300");
        // the last reply is kept in a static field: a reply that no command took must not reach this test
        ReflectionHelpers.setStaticField(BI300Service.class, "byResult", null);
    }

    static Handler recorder(List<Message> into) {
        return new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // The looper recycles a message once it has been handled, so a copy is kept.
                into.add(Message.obtain(msg));
            }
        };
    }

    void connect() throws InterruptedException {
        service.connect(device);
        awaitState(BI300Service.STATE_CONNECTED);
    }

    void awaitState(int state) throws InterruptedException {
        await(() -> service.getState() == state);
        // await returns quietly on timeout, so this assertion is what fails a test that never
        // reaches the state.
        assertEquals(state, service.getState());
    }

    /** Waits up to 10 s for something that another thread brings about. */
    static void await(BooleanSupplier done) throws InterruptedException {
        // Polls every 20 ms, up to 500 times.
        for (int waited = 0; !done.getAsBoolean() && waited < 10000; waited += 20) {
            Thread.sleep(20);
        }
    }

    /** The messages of one kind that reached the handler so far. */
    List<Message> messages(int what) {
        // Runs the main looper so that messages posted by the service's threads reach the
        // recording handler first.
        shadowOf(Looper.getMainLooper()).idle();
        List<Message> found = new ArrayList<>();
        for (Message msg : messages) {
            if (msg.what == what) {
                found.add(msg);
            }
        }
        return found;
    }

    List<Integer> states() {
        List<Integer> states = new ArrayList<>();
        for (Message msg : messages(BI300Service.MESSAGE_STATE_CHANGE)) {
            states.add(msg.arg1);
        }
        return states;
    }

    String lastToast() {
        List<Message> toasts = messages(BI300Service.MESSAGE_TOAST);
        return toasts.isEmpty() ? null : toasts.get(toasts.size() - 1).getData().getString(BI300Service.TOAST);
    }
}
