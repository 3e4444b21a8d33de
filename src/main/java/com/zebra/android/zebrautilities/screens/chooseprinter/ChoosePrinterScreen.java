/*
 * Printer picker. onCreate fills one list with the attached USB printers, then starts Bluetooth
 * and network discovery, whose results arrive through update. Each discovery's state moves from
 * started to finished when its end tag comes back, and the label switches to its finished text
 * once both have. Tapping a row, or entering a valid address in the add printer dialog, stores
 * that printer through ZebraUtilitiesOptions and closes the screen. onDestroy removes the
 * observers and marks both states as torn down, so late results are dropped.
 */
package com.zebra.android.zebrautilities.screens.chooseprinter;

import android.app.AlertDialog;
import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zebra.android.zebrautilities.R;
import com.zebra.android.zebrautilities.ZebraActivityBase;
import com.zebra.android.zebrautilities.ZebraMenuCreator;
import com.zebra.android.zebrautilities.util.DiscoveredPrinterUsb;
import com.zebra.android.zebrautilities.util.UIHelper;
import com.zebra.android.zebrautilities.util.UsbPrinterConnection;
import com.zebra.android.zebrautilities.util.ZebraUtilitiesOptions;
import com.zebra.sdk.comm.TcpConnection;
import com.zebra.sdk.printer.discovery.DiscoveredPrinter;
import com.zebra.sdk.printer.discovery.DiscoveredPrinterBluetooth;
import com.zebra.sdk.printer.discovery.DiscoveredPrinterNetwork;

import java.util.Locale;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

/**
 * Lists the USB printers attached and the printers that Bluetooth and network discovery find. A
 * tap, or a printer added by hand, becomes the selected printer.
 */
public class ChoosePrinterScreen extends ZebraActivityBase implements Observer {
	/**
	 * Each discoverer is created with the screen and is observed from startDiscovery until
	 * onDestroy.
	 */
	private ChoosePrinterDiscoverer bluetoothDiscoverer = new ChoosePrinterBluetoothDiscoverer();
	private ChoosePrinterDiscoverer networkDiscoverer = new ChoosePrinterNetworkDiscoverer();
	/**
	 * These states are read and changed only on the UI thread, because update posts its work
	 * there.
	 */
	private DiscoveryState bluetoothState = DiscoveryState.NOT_STARTED;
	private DiscoveryState networkState = DiscoveryState.NOT_STARTED;
	private ArrayAdapter<DiscoveredPrinter> adapter;
	private TextView discoLabel;

	public ChoosePrinterScreen() {
		super("Choose Printer", R.layout.screens_choose_printer);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		discoLabel = findViewById(R.id.discoPrinterLabel);
		// Rows are built here instead of from ArrayAdapter's default text view, so each row shows
		// a type icon, the address and a name.
		adapter = new ArrayAdapter<DiscoveredPrinter>(this, R.layout.list_item_with_image_and_two_lines) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View row = convertView != null ? convertView : getLayoutInflater().inflate(R.layout.list_item_with_image_and_two_lines, parent, false);
				DiscoveredPrinter printer = getItem(position);
				// Network is the default icon, so any printer that is neither Bluetooth nor USB is
				// shown as a network printer.
				int image = R.drawable.network;
				if (printer instanceof DiscoveredPrinterBluetooth) {
					image = R.drawable.bt;
				} else if (printer instanceof DiscoveredPrinterUsb) {
					image = R.drawable.fileicon_printer;
				}
				Map<String, String> data = printer.getDiscoveryDataMap();
				// The friendly name is used when the discovery data has one; otherwise the system
				// name is shown, which may also be missing.
				String name = data.get("FRIENDLY_NAME") != null ? data.get("FRIENDLY_NAME") : data.get("SYSTEM_NAME");
				((ImageView) row.findViewById(R.id.list_item_image)).setImageResource(image);
				((TextView) row.findViewById(R.id.list_item_text_1)).setText(printer.address);
				((TextView) row.findViewById(R.id.list_item_text_2)).setText(name);
				return row;
			}
		};
		ListView listView = findViewById(R.id.discoveredPrintersList);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectPrinter(adapter.getItem(position));
			}
		});
		findViewById(R.id.add_printer_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showAddPrinterDialog();
			}
		});

		// The states are set before discovery starts because update accepts an end tag only while
		// its state is the matching started value.
		addUsbPrinters();
		bluetoothState = DiscoveryState.BT_STARTED;
		networkState = DiscoveryState.NETWORK_STARTED;
		// Neither discovery has finished at this point, so the label reads Discovering
		// Printers....
		updateLabel();
		startDiscovery(bluetoothDiscoverer);
		startDiscovery(networkDiscoverer);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflates menu_without_choose_printer instead of the generic menu the base class uses.
		return ZebraMenuCreator.createOptionsMenu(this, R.menu.menu_without_choose_printer, menu);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Discovery can't be stopped, so what it still sends is ignored.
		bluetoothState = DiscoveryState.TEAR_DOWN_DISCO;
		networkState = DiscoveryState.TEAR_DOWN_DISCO;
		// Removing the observers stops later notifications from reaching update; the torn-down
		// states cover runnables already posted to the UI thread.
		bluetoothDiscoverer.deleteObserver(this);
		networkDiscoverer.deleteObserver(this);
	}

	/**
	 * USB printers are the attached devices with a printer interface, as in xml/device_filter.
	 */
	private void addUsbPrinters() {
		// The device list is read only once, so it reflects just the devices attached when the
		// screen is created.
		UsbManager usbManager = (UsbManager) getSystemService(Context.USB_SERVICE);
		for (UsbDevice device : usbManager.getDeviceList().values()) {
			if (UsbPrinterConnection.findPrinterInterface(device) != null) {
				// The entry's address is the device name that UsbManager uses as its key, and
				// UsbPrinterConnection later looks the device up by that name.
				adapter.add(new DiscoveredPrinterUsb(device.getDeviceName()));
			}
		}
	}

	/**
	 * The discoverers return at once and report from their own threads.
	 */
	private void startDiscovery(ChoosePrinterDiscoverer discoverer) {
		// The observer is added before discovery starts, so a printer found early is not missed.
		discoverer.addObserver(this);
		try {
			discoverer.startDiscovery();
		} catch (Exception e) {
			// A failure to start is recorded through discoveryError, where discoveryEnded will
			// find it if that discoverer's end tag arrives.
			discoverer.discoveryError(e.getLocalizedMessage());
		}
	}

	/**
	 * Called from discovery with a printer found, or with the tag 1 (Bluetooth) or 2
	 * (network) when that discovery ends.
	 */
	@Override
	public void update(final Observable observable, final Object data) {
		// Discovery calls update from its own threads, so the adapter, the states and the label
		// are changed only inside this UI-thread runnable.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Only bluetoothState is checked here, for network printers as well; this works
				// because onDestroy sets both states to torn down together.
				if (data instanceof DiscoveredPrinter && bluetoothState != DiscoveryState.TEAR_DOWN_DISCO) {
					adapter.add((DiscoveredPrinter) data);
				} else if (Integer.valueOf(1).equals(data) && bluetoothState == DiscoveryState.BT_STARTED) {
					bluetoothState = DiscoveryState.BT_FINISHED;
					discoveryEnded((ChoosePrinterDiscoverer) observable);
				} else if (Integer.valueOf(2).equals(data) && networkState == DiscoveryState.NETWORK_STARTED) {
					networkState = DiscoveryState.NETWORK_FINISHED;
					discoveryEnded((ChoosePrinterDiscoverer) observable);
				}
			}
		});
	}

	private void discoveryEnded(ChoosePrinterDiscoverer discoverer) {
		updateLabel();
		// The message stays set, so it is shown each time an end tag from that discoverer is
		// accepted, and with the state check that is once.
		if (discoverer.getErrorMessage() != null) {
			UIHelper.showErrorOnGuiThread(this, discoverer.getErrorMessage(), null);
		}
	}

	private void updateLabel() {
		// For example, Bluetooth finished while network is still started gives Discovering
		// Printers...; only when both are finished does the label read Discovered Printers.
		boolean finished = bluetoothState == DiscoveryState.BT_FINISHED && networkState == DiscoveryState.NETWORK_FINISHED;
		discoLabel.setText(finished ? "Discovered Printers" : "Discovering Printers...");
	}

	private void selectPrinter(DiscoveredPrinter printer) {
		// The choice is stored before the screen finishes, so the screen that opened this one can
		// read it when it returns.
		ZebraUtilitiesOptions.setSelectedPrinter(printer);
		finish();
	}

	private void showAddPrinterDialog() {
		final View dialogView = getLayoutInflater().inflate(R.layout.add_printer_dialog, null);
		final RadioGroup radioGroup = dialogView.findViewById(R.id.radioGroup);
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Choosing Bluetooth shows the MAC field; any other choice shows the IP and port
				// fields.
				boolean bluetooth = checkedId == R.id.bluetoothRadio;
				dialogView.findViewById(R.id.btManualAddLayout).setVisibility(bluetooth ? View.VISIBLE : View.GONE);
				dialogView.findViewById(R.id.ipManualAddLayout).setVisibility(bluetooth ? View.GONE : View.VISIBLE);
			}
		});
		// show() returns the dialog so the add button can dismiss it. The add button has its own
		// listener instead of being a dialog button, so bad input leaves the dialog open.
		final AlertDialog dialog = new AlertDialog.Builder(this).setTitle("Add Printer").setView(dialogView).setNegativeButton("Cancel", null).show();
		dialogView.findViewById(R.id.manual_add_printer_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The port field is read for Bluetooth too, but getPrinterFromInput ignores it in
				// that case.
				boolean bluetooth = radioGroup.getCheckedRadioButtonId() == R.id.bluetoothRadio;
				try {
					DiscoveredPrinter printer = getPrinterFromInput(bluetooth, inputText(dialogView, bluetooth ? R.id.macInput : R.id.ipAddressInput),
							inputText(dialogView, R.id.portInput));
					dialog.dismiss();
					selectPrinter(printer);
				} catch (PrinterConnectionIllegalArgumentException e) {
					// The dialog stays open so the input can be corrected.
					UIHelper.showAlert(ChoosePrinterScreen.this, e.getMessage(), "Error: Invalid Printer", null);
				}
			}
		});
	}

	private static String inputText(View dialogView, int id) {
		return ((EditText) dialogView.findViewById(id)).getText().toString();
	}

	/**
	 * The printer that the add printer dialog's input names: a Bluetooth MAC address (12 hex
	 * digits, with or without colons), or an IP address or DNS name with a port from 1 to 65535
	 * (9100 when empty).
	 */
	public static DiscoveredPrinter getPrinterFromInput(boolean bluetooth, String address, String port) throws PrinterConnectionIllegalArgumentException {
		// The input is trimmed first, so an address of only spaces counts as empty.
		address = address.trim();
		port = port.trim();
		if (address.length() == 0) {
			throw new PrinterConnectionIllegalArgumentException(bluetooth ? "Please enter a MAC address" : "Please enter an IP address or DNS name");
		}
		if (bluetooth) {
			// Locale.US makes the hex letters upper-case the same way in every locale.
			String mac = address.toUpperCase(Locale.US);
			if (mac.matches("[0-9A-F]{12}")) {
				// Twelve bare hex digits get a colon after every pair but the last; for example,
				// 0011AABBCCDD becomes 00:11:AA:BB:CC:DD.
				mac = mac.replaceAll("(..)(?!$)", "$1:");
			}
			// Any other form, such as five pairs or dashes as separators, fails here, and the
			// message shows the input as it was typed.
			if (!mac.matches("([0-9A-F]{2}:){5}[0-9A-F]{2}")) {
				throw new PrinterConnectionIllegalArgumentException("Invalid MAC address: " + address);
			}
			// The MAC serves as both the address and the friendly name, because no name is known.
			return new DiscoveredPrinterBluetooth(mac, mac);
		}
		// The port is checked only when one was typed; the network address is not checked beyond
		// being non-empty.
		int portNumber = TcpConnection.DEFAULT_ZPL_TCP_PORT;
		if (port.length() > 0) {
			// Up to five digits are parsed; any other text becomes 0 so it fails the range check.
			// For example, 70000 is parsed and then rejected, and 9100x becomes 0.
			portNumber = port.matches("[0-9]{1,5}") ? Integer.parseInt(port) : 0;
			if (portNumber < 1 || portNumber > 65535) {
				throw new PrinterConnectionIllegalArgumentException("Invalid port: " + port + " (1 to 65535)");
			}
		}
		return new DiscoveredPrinterNetwork(address, portNumber);
	}
}
