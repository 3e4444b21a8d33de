// Stand-in for the printer SDK's Bluetooth connection (RFCOMM serial port profile).
package com.zebra.sdk.comm;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.util.UUID;

public class BluetoothConnection extends StreamConnection {

    private static final UUID SERIAL_PORT_PROFILE = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private final String macAddress;
    private BluetoothSocket socket;

    public BluetoothConnection(String macAddress) {
        this.macAddress = macAddress;
    }

    public void open() throws ConnectionException {
        if (isConnected()) {
            return;
        }
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            throw new ConnectionException("Bluetooth is not available");
        }
        try {
            socket = adapter.getRemoteDevice(macAddress).createRfcommSocketToServiceRecord(SERIAL_PORT_PROFILE);
            adapter.cancelDiscovery();
            socket.connect();
            inputStream = socket.getInputStream();
            outputStream = socket.getOutputStream();
        } catch (IOException | IllegalArgumentException | SecurityException e) {
            socket = null;
            throw new ConnectionException("Could not connect to device: " + macAddress + " (" + e.getLocalizedMessage() + ")");
        }
    }

    public void close() throws ConnectionException {
        try {
            super.close();
            if (socket != null) {
                socket.close();
            }
        } catch (IOException e) {
            throw new ConnectionException(e.getLocalizedMessage());
        } finally {
            socket = null;
        }
    }
}
