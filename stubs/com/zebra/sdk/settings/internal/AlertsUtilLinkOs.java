// Stand-in for the printer SDK's alert configuration over the printer's settings.
package com.zebra.sdk.settings.internal;

import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.device.ZebraIllegalArgumentException;
import com.zebra.sdk.printer.PrinterAlert;
import com.zebra.sdk.printer.SGD;
import com.zebra.sdk.printer.ZebraPrinterLinkOs;

import java.util.ArrayList;
import java.util.List;

/**
 * An alert is "condition,destination,onSet,onClear,address,port,quiet" (flags Y or N). Setting
 * "alerts.add" to one replaces the printer's alert of the same condition and destination, or drops
 * it when onSet and onClear are both N; "alerts.configured" holds them all, separated by '|'.
 */
public class AlertsUtilLinkOs {

    private final ZebraPrinterLinkOs printer;

    public AlertsUtilLinkOs(ZebraPrinterLinkOs printer) {
        this.printer = printer;
    }

    public void setAlerts(List<PrinterAlert> alerts) throws ConnectionException {
        for (PrinterAlert alert : alerts) {
            SGD.SET("alerts.add", alert.getCondition() + "," + alert.getDestination() + "," + flag(alert.isOnSet()) + "," + flag(alert.isOnClear()) + ","
                    + alert.getDestinationAddress() + "," + alert.getPort() + "," + flag(alert.isQuiet()), printer.getConnection());
        }
    }

    public List<PrinterAlert> getAlerts() throws ZebraIllegalArgumentException, ConnectionException {
        List<PrinterAlert> alerts = new ArrayList<PrinterAlert>();
        for (String entry : SGD.GET("alerts.configured", printer.getConnection()).split("\\|")) {
            if (entry.isEmpty()) {
                continue;
            }
            String[] parts = entry.split(",", -1);
            try {
                alerts.add(new PrinterAlert(parts[0], parts[1], "Y".equals(parts[2]), "Y".equals(parts[3]), parts[4], Integer.parseInt(parts[5]), "Y".equals(parts[6])));
            } catch (RuntimeException e) {
                throw new ZebraIllegalArgumentException("Malformed alert from the printer: " + entry);
            }
        }
        return alerts;
    }

    public void removeAllAlerts() throws ConnectionException {
        SGD.SET("alerts.configured", "", printer.getConnection());
    }

    private static String flag(boolean on) {
        return on ? "Y" : "N";
    }
}
