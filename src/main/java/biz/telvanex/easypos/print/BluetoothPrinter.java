/*
 * Holds at most one RFCOMM socket, and the output stream is non-null only after a connect that is
 * still current has finished. connect publishes the socket under the lock before the blocking
 * connect() call. That lets disconnect close it midway. The worker thread then tells a cancel from
 * a failure by checking whether the field still holds its own socket. write needs a finished
 * connection, and disconnect clears both fields. Each path ends in one listener call posted
 * through report or uiHandler.
 */
package biz.telvanex.easypos.print;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.OutputStream;
import java.util.UUID;

/**
 * Talks to a Bluetooth printer over an RFCOMM serial port. Connecting runs on its own thread, and
 * every state change reaches the listener on the UI thread.
 */
public class BluetoothPrinter {
    /**
     * The service record the socket is opened on; the tests stub the socket for this same UUID.
     */
    private static final UUID SERIAL_PORT = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    public interface PrinterListener {
        void onConnecting();

        void onConnectFailed(String error);

        void onConnected();

        void onCancelled();

        void onDisconnected();
    }

    private final PrinterListener listener;
    private final Handler uiHandler = new Handler(Looper.getMainLooper());
    /**
     * Guarded by this object's lock; swapped or cleared by disconnect while a connect is in
     * progress.
     */
    private BluetoothSocket socket;
    /**
     * Non-null marks a finished connection, which isConnected and write test.
     */
    private OutputStream output;

    public BluetoothPrinter(PrinterListener listener) {
        this.listener = listener;
    }

    public synchronized boolean isConnected() {
        return output != null;
    }

    public void connect(final BluetoothDevice device) {
        listener.onConnecting();
        new Thread(new Runnable() {
            @Override
            public void run() {
                BluetoothSocket connecting = null;
                try {
                    connecting = device.createRfcommSocketToServiceRecord(SERIAL_PORT);
                    // Published before the blocking connect() so that disconnect can close it and
                    // unblock this thread.
                    synchronized (BluetoothPrinter.this) {
                        socket = connecting;
                    }
                    connecting.connect();
                    synchronized (BluetoothPrinter.this) {
                        // disconnect() during the connect drops the socket
                        if (socket != connecting) {
                            connecting.close();
                            report(null, false);
                            return;
                        }
                        // Set only while the lock is held and the socket is confirmed to be this
                        // attempt's, so write never sees a stream from a cancelled connect.
                        output = connecting.getOutputStream();
                    }
                    report(null, true);
                } catch (final IOException e) {
                    synchronized (BluetoothPrinter.this) {
                        // When createRfcommSocketToServiceRecord itself threw, connecting is null
                        // and the error counts as a failure, not a cancel.
                        boolean cancelled = connecting != null && socket != connecting;
                        if (!cancelled) {
                            socket = null;
                        }
                        // String.valueOf turns a null exception message into "null", so a failure
                        // still reaches onConnectFailed and not onCancelled.
                        report(cancelled ? null : String.valueOf(e.getMessage()), false);
                    }
                }
            }
        }).start();
    }

    // Posts onConnected, onConnectFailed(error) or, with neither, onCancelled to the UI thread
    private void report(final String error, final boolean connected) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (connected) {
                    listener.onConnected();
                } else if (error != null) {
                    listener.onConnectFailed(error);
                } else {
                    listener.onCancelled();
                }
            }
        });
    }

    public synchronized void disconnect() throws PrinterException {
        if (socket == null) {
            return;
        }
        // A disconnect during a connect clears the socket without sending onDisconnected; the
        // connect thread then reports onCancelled.
        boolean wasConnected = output != null;
        try {
            socket.close();
        } catch (IOException e) {
            throw new PrinterException(e.getMessage());
        } finally {
            // Runs even when close throws, so the printer always ends up disconnected before the
            // exception leaves.
            socket = null;
            output = null;
        }
        if (wasConnected) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onDisconnected();
                }
            });
        }
    }

    public synchronized void write(byte[] bytes) throws PrinterException {
        if (output == null) {
            throw new PrinterException("Printer is not connected");
        }
        try {
            // Flushed under the lock, so a concurrent disconnect can't close the socket halfway
            // through a packet.
            output.write(bytes);
            output.flush();
        } catch (IOException e) {
            throw new PrinterException(e.getMessage());
        }
    }
}
