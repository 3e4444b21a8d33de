// Stand-in for the printer SDK's printer tools: labels, network reset and defaults, clock.
package com.zebra.sdk.printer.internal;

import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.device.ZebraIllegalArgumentException;
import com.zebra.sdk.printer.SGD;
import com.zebra.sdk.printer.ToolsUtilLinkOs;
import com.zebra.sdk.printer.ZebraPrinterLinkOs;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Each tool is an SGD do-command: "file.dir_print", "ip.print_config", "ip.reset",
 * "ip.restore_defaults"; the clock is the settings "rtc.date" (MM-dd-yyyy) and "rtc.time" (HH:mm:ss).
 */
public class ToolsUtilLinkOsImpl implements ToolsUtilLinkOs {

    private final ZebraPrinterLinkOs printer;

    public ToolsUtilLinkOsImpl(ZebraPrinterLinkOs printer) {
        this.printer = printer;
    }

    public void printDirectoryLabel() throws ConnectionException {
        doCommand("file.dir_print", "*:*.*");
    }

    public void printNetworkConfigurationLabel() throws ConnectionException {
        doCommand("ip.print_config", "");
    }

    public void resetNetwork() throws ConnectionException {
        doCommand("ip.reset", "");
    }

    public void restoreNetworkDefaults() throws ConnectionException {
        doCommand("ip.restore_defaults", "");
    }

    /**
     * clockFormat is "MM-dd-yyyy HH:mm:ss".
     */
    public void setClock(String clockFormat) throws ConnectionException, ZebraIllegalArgumentException {
        SimpleDateFormat format = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss", Locale.US);
        format.setLenient(false);
        Date clock;
        try {
            if (clockFormat == null || !clockFormat.matches("\\d\\d-\\d\\d-\\d{4} \\d\\d:\\d\\d:\\d\\d")) {
                throw new ParseException(String.valueOf(clockFormat), 0);
            }
            clock = format.parse(clockFormat);
        } catch (ParseException e) {
            throw new ZebraIllegalArgumentException("Invalid clock, expected MM-dd-yyyy HH:mm:ss: " + clockFormat);
        }
        SGD.SET("rtc.date", new SimpleDateFormat("MM-dd-yyyy", Locale.US).format(clock), printer.getConnection());
        SGD.SET("rtc.time", new SimpleDateFormat("HH:mm:ss", Locale.US).format(clock), printer.getConnection());
    }

    private void doCommand(String name, String value) throws ConnectionException {
        printer.getConnection().write(("! U1 do \"" + name + "\" \"" + value + "\"\r\n").getBytes());
    }
}
