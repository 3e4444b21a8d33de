// Stand-in for the printer SDK's Bluetooth discovery: bonded devices, then those a scan finds.
package com.zebra.sdk.printer.discovery;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.zebra.sdk.comm.ConnectionException;

import java.util.HashSet;
import java.util.Set;

public class BluetoothDiscoverer {

    private BluetoothDiscoverer() {
    }

    /**
     * Reports the bonded devices at once, then each device the scan finds; discoveryFinished comes
     * when the scan ends (at once if it cannot start).
     */
    public static void findPrinters(Context context, final DiscoveryHandler handler) throws ConnectionException {
        final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            throw new ConnectionException("Bluetooth is not available");
        }
        final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        final Set<String> reported = new HashSet<String>();
        try {
            for (BluetoothDevice device : adapter.getBondedDevices()) {
                report(device, reported, handler);
            }
            BroadcastReceiver receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context c, Intent intent) {
                    if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
                        report((BluetoothDevice) intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE), reported, handler);
                    } else {
                        appContext.unregisterReceiver(this);
                        handler.discoveryFinished();
                    }
                }
            };
            IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
            filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
            if (Build.VERSION.SDK_INT >= 33) {
                appContext.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
            } else {
                appContext.registerReceiver(receiver, filter);
            }
            if (!adapter.startDiscovery()) {
                appContext.unregisterReceiver(receiver);
                handler.discoveryFinished();
            }
        } catch (SecurityException e) {
            throw new ConnectionException("Bluetooth is not permitted: " + e.getLocalizedMessage());
        }
    }

    private static void report(BluetoothDevice device, Set<String> reported, DiscoveryHandler handler) {
        if (device != null && reported.add(device.getAddress())) {
            handler.foundPrinter(new DiscoveredPrinterBluetooth(device.getAddress(), device.getName()));
        }
    }
}
