// Stand-in for the printer SDK's CPCL printer.
package com.zebra.sdk.printer.internal;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.device.ZebraIllegalArgumentException;
import com.zebra.sdk.printer.FieldDescriptionData;
import com.zebra.sdk.printer.PrinterLanguage;
import com.zebra.sdk.printer.SGD;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ZebraPrinterCpcl extends GenericPrinter {

    public ZebraPrinterCpcl(Connection connection) {
        super(connection);
    }

    public PrinterLanguage getPrinterControlLanguage() {
        return PrinterLanguage.CPCL;
    }

    public void calibrate() throws ConnectionException {
        sendCommand("! U1 do \"media.calibrate\" \"\"\r\n");
    }

    public void reset() throws ConnectionException {
        sendCommand("! U1 do \"device.reset\" \"\"\r\n");
    }

    public void restoreDefaults() throws ConnectionException {
        sendCommand("! U1 do \"device.restore_defaults\" \"all\"\r\n");
    }

    public void printConfigurationLabel() throws ConnectionException {
        sendCommand("! U1 do \"device.print_config\" \"\"\r\n");
    }

    /**
     * Each \\ marker is a field, numbered from 1 in the order they appear; they have no names.
     */
    public FieldDescriptionData[] getVariableFields(String formatText) {
        List<FieldDescriptionData> fields = new ArrayList<FieldDescriptionData>();
        int index = formatText.indexOf("\\\\");
        while (index != -1) {
            fields.add(new FieldDescriptionData(fields.size() + 1, null));
            index = formatText.indexOf("\\\\", index + 2);
        }
        return fields.toArray(new FieldDescriptionData[0]);
    }

    /**
     * Reads the setting "file.dir": one "* D:NAME.EXT size" line per stored file.
     */
    public String[] retrieveFileNames() throws ConnectionException, ZebraIllegalArgumentException {
        return parseDirectoryListing(SGD.GET("file.dir", connection));
    }

    /**
     * The do-command "file.type" answers the stored file's text.
     */
    public byte[] retrieveFormatFromPrinter(String formatName) throws ConnectionException {
        return SGD.DO("file.type", formatName, connection).getBytes();
    }

    protected String imageCommand(byte[] bits, int width, int height, int x, int y, boolean insideFormat) {
        String graphic = "EG " + (width + 7) / 8 + " " + height + " " + x + " " + y + " " + toHex(bits) + "\r\n";
        return insideFormat ? graphic : "! 0 200 200 " + (y + height) + " 1\r\n" + graphic + "PRINT\r\n";
    }

    /**
     * Stores the graphic command as a file; the definition ends with END.
     */
    protected String storeImageCommand(String fileName, byte[] bits, int width, int height) {
        return "! DF " + fileName + "\r\n" + imageCommand(bits, width, height, 0, 0, true) + "END\r\n";
    }

    protected String storedFormatCommand(String formatName, Map<Integer, String> vars) {
        StringBuilder command = new StringBuilder("! UF " + formatName + "\r\n");
        for (String value : vars.values()) {
            command.append(value).append("\r\n");
        }
        return command.toString();
    }
}
