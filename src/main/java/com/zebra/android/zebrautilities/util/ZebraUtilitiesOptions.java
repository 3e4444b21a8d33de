/*
 * Static accessors over the default SharedPreferences, reached through the context that
 * ZebraUtilitiesApplication stores, so the launcher must have been created first. Each getter
 * reads the preferences afresh, so a change made on the preference screens takes effect at once.
 * setSelectedPrinter writes the selected printer as separate keys, and getSelectedPrinter rebuilds
 * a new DiscoveredPrinter from them on each call.
 */
package com.zebra.android.zebrautilities.util;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.zebra.android.zebrautilities.ZebraUtilitiesApplication;
import com.zebra.sdk.comm.TcpConnection;
import com.zebra.sdk.printer.discovery.DiscoveredPrinter;
import com.zebra.sdk.printer.discovery.DiscoveredPrinterBluetooth;
import com.zebra.sdk.printer.discovery.DiscoveredPrinterNetwork;

/**
 * The application's options, read from the default shared preferences under the keys of the
 * Options and Remote Options screens, and the selected printer.
 */
public class ZebraUtilitiesOptions {

	/**
	 * The same defaults as xml/preferences. A page size is "WIDTH x HEIGHT in, DPI dpi".
	 */
	private static final String DEFAULT_PAGE_SIZE = "4 x 6 in, 203 dpi";
	/**
	 * The page size value that makes width, height and dpi come from their own custom keys.
	 */
	private static final String CUSTOM_PAGE_SIZE = "Custom...";

	private static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(ZebraUtilitiesApplication.ZEBRA_UTIL_APP_CONTEXT);
	}

	public static String getFileDir() {
		return prefs().getString("FILE_DIRECTORY", "");
	}

	public static String getPageSize() {
		return prefs().getString("PAGE_SIZE_OPTION", DEFAULT_PAGE_SIZE);
	}

	/**
	 * The numbers of the chosen page size: width, height, dpi.
	 */
	private static String[] getPageSizeNumbers() {
		// Splitting on runs of characters that are neither digits nor dots leaves the numbers; for
		// example, "4 x 6 in, 203 dpi" gives 4, 6 and 203.
		return getPageSize().split("[^0-9.]+");
	}

	private static boolean isCustomPageSize() {
		return getPageSize().equals(CUSTOM_PAGE_SIZE);
	}

	/**
	 * Page width in inches.
	 */
	public static String getCurrentWidth() {
		// The width is returned as text, so values such as 2.25 keep their decimals.
		return isCustomPageSize() ? prefs().getString("CUSTOM_PAGE_WIDTH", "4") : getPageSizeNumbers()[0];
	}

	/**
	 * Page height in inches.
	 */
	public static String getCurrentHeight() {
		return isCustomPageSize() ? prefs().getString("CUSTOM_PAGE_HEIGHT", "6") : getPageSizeNumbers()[1];
	}

	public static int getCurrentDpi() {
		// Only the dpi is parsed to an int; a stored value that is not an integer makes parseInt
		// throw NumberFormatException.
		return Integer.parseInt(isCustomPageSize() ? prefs().getString("CUSTOM_DPI", "203") : getPageSizeNumbers()[2]);
	}

	public static boolean getFilesFromPrinter() {
		return prefs().getBoolean("GET_FILES_FROM_PRINTER", false);
	}

	/**
	 * The port for network printers, or "" to use the printer's own.
	 */
	public static String getDefaultPrinterPort() {
		return prefs().getString("DEFAULT_PRINTER_PORT", "");
	}

	/**
	 * "ZPL" or "CPCL": the language used when the printer's own can't be found.
	 */
	public static String getDefaultPrinterLanguage() {
		return prefs().getString("DEFAULT_PRINTER_LANGUAGE", "ZPL");
	}

	public static boolean getRemoteStorageMode() {
		return prefs().getBoolean("REMOTE_STORAGE_CHECKBOX", false);
	}

	public static String getRemoteStorageUrl() {
		return prefs().getString("REMOTE_STORAGE_URL", "");
	}

	public static String getRemoteStorageUserName() {
		return prefs().getString("REMOTE_STORAGE_USERNAME", "");
	}

	public static String getRemoteStoragePassword() {
		return prefs().getString("REMOTE_STORAGE_PASSWORD", "");
	}

	/**
	 * Stores the printer's kind and address (and port or name), so the choice survives a restart.
	 */
	public static void setSelectedPrinter(DiscoveredPrinter printer) {
		String type = "NETWORK";
		// USB is tested before Bluetooth, and any other printer is stored as NETWORK.
		if (printer instanceof DiscoveredPrinterUsb) {
			type = "USB";
		} else if (printer instanceof DiscoveredPrinterBluetooth) {
			type = "BLUETOOTH";
		}
		// The port and name are null when the discovery data lacks them; putString with a null
		// value removes the key, so an old port or name is not left behind.
		prefs().edit()
				.putString("SELECTED_PRINTER_TYPE", type)
				.putString("SELECTED_PRINTER_ADDRESS", printer.address)
				.putString("SELECTED_PRINTER_PORT", printer.getDiscoveryDataMap().get("PORT_NUMBER"))
				.putString("SELECTED_PRINTER_NAME", printer.getDiscoveryDataMap().get("FRIENDLY_NAME"))
				.commit();
	}

	/**
	 * The selected printer, or null when none is selected.
	 */
	public static DiscoveredPrinter getSelectedPrinter() {
		SharedPreferences prefs = prefs();
		String type = prefs.getString("SELECTED_PRINTER_TYPE", null);
		String address = prefs.getString("SELECTED_PRINTER_ADDRESS", null);
		// Both the type and the address must be present; setSelectedPrinter always writes them
		// together.
		if (type == null || address == null) {
			return null;
		} else if (type.equals("USB")) {
			return new DiscoveredPrinterUsb(address);
		} else if (type.equals("BLUETOOTH")) {
			// The name is null when none was stored.
			return new DiscoveredPrinterBluetooth(address, prefs.getString("SELECTED_PRINTER_NAME", null));
		}
		String port = prefs.getString("SELECTED_PRINTER_PORT", null);
		// A network printer with no stored port gets the SDK's default ZPL port.
		return new DiscoveredPrinterNetwork(address, port == null ? TcpConnection.DEFAULT_ZPL_TCP_PORT : Integer.parseInt(port));
	}

	public static boolean isPrinterSelected() {
		// Rebuilds the printer from the preferences on every call.
		return getSelectedPrinter() != null;
	}

	/**
	 * The selected printer's address, or "" when none is selected.
	 */
	public static String getSelectedPrinterDisplayString() {
		DiscoveredPrinter printer = getSelectedPrinter();
		return printer == null ? "" : printer.address;
	}
}
