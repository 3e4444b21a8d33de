// Stand-in for the printer SDK's printing of stored formats with variable graphics.
package com.zebra.sdk.printer;

import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.graphics.ZebraImageI;

import java.util.Map;

public interface FormatUtilLinkOs {

    void printStoredFormatWithVarGraphics(String formatName, Map<Integer, String> variables) throws ConnectionException;

    void printStoredFormatWithVarGraphics(String formatName, Map<Integer, String> variables, String charsetName) throws ConnectionException;

    /**
     * Each image is stored on the printer and its field is given the stored image's name.
     */
    void printStoredFormatWithVarGraphics(String formatName, Map<Integer, ZebraImageI> varGraphics, Map<Integer, String> variables) throws ConnectionException;

    void printStoredFormatWithVarGraphics(String formatName, Map<Integer, ZebraImageI> varGraphics, Map<Integer, String> variables, String charsetName) throws ConnectionException;
}
