// Stand-in for the printer SDK's ZPL printer.
package com.zebra.sdk.printer.internal;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.device.ZebraIllegalArgumentException;
import com.zebra.sdk.printer.FieldDescriptionData;
import com.zebra.sdk.printer.PrinterLanguage;
import com.zebra.sdk.util.internal.ZPLUtilities;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ZebraPrinterZpl extends GenericPrinter {

    /**
     * ^FNn, optionally followed by its name in double quotes: ^FN3"Last name".
     */
    private static final Pattern FIELD = Pattern.compile("\\^FN(\\d+)(\"([^\"]*)\")?");

    private static final String STX = "\u0002";
    private static final String ETX = "\u0003";

    public ZebraPrinterZpl(Connection connection) {
        super(connection);
    }

    public PrinterLanguage getPrinterControlLanguage() {
        return PrinterLanguage.ZPL;
    }

    public void calibrate() throws ConnectionException {
        sendCommand("~JC");
    }

    public void reset() throws ConnectionException {
        sendCommand("~JR");
    }

    public void restoreDefaults() throws ConnectionException {
        sendCommand("^XA^JUF^XZ");
    }

    public void printConfigurationLabel() throws ConnectionException {
        sendCommand("~WC");
    }

    /**
     * One field per field number, in the order of first appearance; the name is null when none
     * follows the ^FN.
     */
    public FieldDescriptionData[] getVariableFields(String formatText) {
        String text = formatText.replace(ZPLUtilities.ZPL_INTERNAL_FORMAT_PREFIX, "^");
        Map<Integer, FieldDescriptionData> fields = new LinkedHashMap<Integer, FieldDescriptionData>();
        Matcher m = FIELD.matcher(text);
        while (m.find()) {
            int number = Integer.parseInt(m.group(1));
            if (!fields.containsKey(number)) {
                fields.put(number, new FieldDescriptionData(number, m.group(3)));
            }
        }
        return fields.values().toArray(new FieldDescriptionData[0]);
    }

    /**
     * Asks the printer's directory of every drive with ^HW; the reply lists one "* D:NAME.EXT size"
     * line per file between STX and ETX.
     */
    public String[] retrieveFileNames() throws ConnectionException, ZebraIllegalArgumentException {
        return parseDirectoryListing(ask("^XA^HW*:*.*^XZ"));
    }

    public byte[] retrieveFormatFromPrinter(String formatName) throws ConnectionException {
        return ask("^XA^HF" + formatName + "^XZ").getBytes();
    }

    /**
     * Sends a request answered between STX and ETX, and returns what is between them.
     */
    private String ask(String request) throws ConnectionException {
        String reply = new String(connection.sendAndWaitForResponse(request.getBytes(), 5000, 1000, ETX));
        int start = reply.indexOf(STX);
        int end = reply.lastIndexOf(ETX);
        if (start == -1 || end < start) {
            throw new ConnectionException("No reply from the printer to " + request);
        }
        return reply.substring(start + 1, end);
    }

    protected String imageCommand(byte[] bits, int width, int height, int x, int y, boolean insideFormat) {
        String graphic = "^FO" + x + "," + y + "^GFA," + bits.length + "," + bits.length + "," + (width + 7) / 8 + "," + toHex(bits) + "^FS";
        return insideFormat ? graphic : "^XA" + graphic + "^XZ";
    }

    protected String storeImageCommand(String fileName, byte[] bits, int width, int height) {
        return "~DG" + fileName + "," + bits.length + "," + (width + 7) / 8 + "," + toHex(bits) + "\r\n";
    }

    protected String storedFormatCommand(String formatName, Map<Integer, String> vars) {
        StringBuilder command = new StringBuilder("^XA^XF" + formatName + "^FS\r\n");
        for (Map.Entry<Integer, String> var : vars.entrySet()) {
            command.append("^FN").append(var.getKey()).append("^FD").append(var.getValue()).append("^FS\r\n");
        }
        return command.append("^XZ\r\n").toString();
    }
}
