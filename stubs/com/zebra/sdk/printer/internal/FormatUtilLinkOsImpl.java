// Stand-in for the printer SDK's printing of stored formats with variable graphics.
package com.zebra.sdk.printer.internal;

import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.device.ZebraIllegalArgumentException;
import com.zebra.sdk.graphics.ZebraImageI;
import com.zebra.sdk.printer.FormatUtilLinkOs;
import com.zebra.sdk.printer.ZebraPrinterLinkOs;

import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

/**
 * The image of field n is stored as "R:VGn.GRF", which becomes that field's value.
 */
public class FormatUtilLinkOsImpl implements FormatUtilLinkOs {

    private final ZebraPrinterLinkOs printer;

    public FormatUtilLinkOsImpl(ZebraPrinterLinkOs printer) {
        this.printer = printer;
    }

    public void printStoredFormatWithVarGraphics(String formatName, Map<Integer, String> variables) throws ConnectionException {
        printStoredFormatWithVarGraphics(formatName, Collections.<Integer, ZebraImageI>emptyMap(), variables, null);
    }

    public void printStoredFormatWithVarGraphics(String formatName, Map<Integer, String> variables, String charsetName) throws ConnectionException {
        printStoredFormatWithVarGraphics(formatName, Collections.<Integer, ZebraImageI>emptyMap(), variables, charsetName);
    }

    public void printStoredFormatWithVarGraphics(String formatName, Map<Integer, ZebraImageI> varGraphics, Map<Integer, String> variables) throws ConnectionException {
        printStoredFormatWithVarGraphics(formatName, varGraphics, variables, null);
    }

    public void printStoredFormatWithVarGraphics(String formatName, Map<Integer, ZebraImageI> varGraphics, Map<Integer, String> variables, String charsetName) throws ConnectionException {
        Map<Integer, String> fields = new TreeMap<Integer, String>(variables);
        try {
            for (Map.Entry<Integer, ZebraImageI> graphic : varGraphics.entrySet()) {
                String name = "R:VG" + graphic.getKey() + ".GRF";
                printer.storeImage(name, graphic.getValue(), 0, 0);
                fields.put(graphic.getKey(), name);
            }
            if (charsetName == null) {
                printer.printStoredFormat(formatName, fields);
            } else {
                printer.printStoredFormat(formatName, fields, charsetName);
            }
        } catch (ZebraIllegalArgumentException | UnsupportedEncodingException e) {
            throw new ConnectionException(e.getMessage());
        }
    }
}
