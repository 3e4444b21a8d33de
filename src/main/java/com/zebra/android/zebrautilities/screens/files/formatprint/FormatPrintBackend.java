/*
 * Prints a stored label format with the user's field values, using data gathered by the format
 * print screen. performZebraTask creates a ZebraPrinterTask whose doWork maps each input to its
 * field number and then picks a path. A format stored on the printer is recalled by name, and a
 * format containing a DF command is sent once and then recalled by its parsed name. Any other
 * format gets the values written into it locally and is sent whole. Each path repeats its print
 * step printQuantity times, and the printer's control language picks CPCL or ZPL handling.
 */
package com.zebra.android.zebrautilities.screens.files.formatprint;

import android.app.Activity;

import com.zebra.android.zebrautilities.util.UIHelper;
import com.zebra.android.zebrautilities.util.ZebraPrinterTask;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.device.ZebraIllegalArgumentException;
import com.zebra.sdk.printer.FieldDescriptionData;
import com.zebra.sdk.printer.PrinterLanguage;

import java.io.IOException;
import java.util.HashMap;

public class FormatPrintBackend {
  private String selectedFileName;
  private String selectedFileSource;
  private String[] userInputVars;
  private int printQuantity;
  private FieldDescriptionData[] fieldDescriptionData;
  private byte[] formatContents;
  private Activity activity;
  
  /**
   * The caller's arrays are kept as they are; userInputVars and fieldDescriptionData must share
   * the same order, because getFormatFieldsMap reads both with the same index.
   */
  public FormatPrintBackend(Activity activity, String selectedFileName, String selectedFileSource, String[] userInputVars, byte[] formatContents, FieldDescriptionData[] fieldDescriptionData, int printQuantity) {
    this.selectedFileName = selectedFileName;
    this.selectedFileSource = selectedFileSource;
    this.userInputVars = userInputVars;
    this.formatContents = formatContents;
    this.fieldDescriptionData = fieldDescriptionData;
    this.printQuantity = printQuantity;
    this.activity = activity;
  }
  
  
  public void performZebraTask() {
    new ZebraPrinterTask<Object, Integer, String>(activity) {

      public String doWork(Object[] params)
          throws ConnectionException, ZebraIllegalArgumentException, IOException {
        HashMap<Integer, String> formatFieldsMap = getFormatFieldsMap(userInputVars);
        if (selectedFileSource.equals("PRINTER_FILE"))
        {
          // Each copy is a separate recall by name with the same field values; a quantity of 0 or
          // less prints nothing.
          for(int i=0; i<printQuantity; i++) { 
            printer.printStoredFormat(selectedFileName, formatFieldsMap);
          }
        }
        else // canned file or file from phone
        {
          // The bytes are decoded with the platform default charset only to test for a DF command.
          if(FormatPrintBackendHelper.doesContainDf(new String(formatContents))) {
            printCannedFormatBySendingDownDfedContentsAndRecallingFormat(formatFieldsMap, printQuantity);
          }
          else { //file does not contain "DF" command
            printCannedFormatWithoutStoringOnDevice(formatFieldsMap, printQuantity);
            }
        }
        return null;
      }
      
      public void handleError(Exception e) {
          UIHelper.showErrorOnGuiThread(activity, e.getLocalizedMessage(), null);
      }
      
      
      private void printCannedFormatWithoutStoringOnDevice(HashMap<Integer, String> formatFieldsMap, int printQuantity) throws ConnectionException, IOException {
        byte[] formatToPrint;
        formatToPrint = getCannedFormatWithoutStoringOnDevice(formatContents, formatFieldsMap);
        // The values are written into the format once, and the same resulting text is sent for
        // every copy.
        for (int i=0; i<printQuantity; i++)
        {
          printer.sendCommand(new String(formatToPrint));
          System.out.println(new String(formatToPrint));
        }
      }
      
      private void printCannedFormatBySendingDownDfedContentsAndRecallingFormat(HashMap<Integer, String> formatFieldsMap, int printQuantity) throws ConnectionException, IOException {
        // The whole format is sent once, with a trailing CRLF; only the recall below repeats per
        // copy.
        printer.sendCommand(new String(formatContents) + "\r\n");
        String formatName = getFormatNameFromDF();
        for (int i = 0; i < printQuantity; i++)
        {
          printer.printStoredFormat(formatName, formatFieldsMap, "utf8");
        }
      }
      
      private String getFormatNameFromDF() throws IOException {
        String contents = new String(formatContents);
        String formatNameToReturn;
        PrinterLanguage printerControlLanguage = printer.getPrinterControlLanguage();
        // Any language other than CPCL is parsed as ZPL.
        if(printerControlLanguage == PrinterLanguage.CPCL)
          formatNameToReturn =  FormatPrintBackendHelper.parseContentsForFormatNameCpcl(contents);
        else //ZPL language
          formatNameToReturn =  FormatPrintBackendHelper.parseContentsForFormatNameZpl(contents);
        return formatNameToReturn;
      }
      

      
      private byte[] getCannedFormatWithoutStoringOnDevice(byte[] contents, HashMap<Integer, String> formatFieldsMap) throws IOException {
        byte[] formatToPrint;
        PrinterLanguage printerControlLanguage = printer.getPrinterControlLanguage();
        if(printerControlLanguage == PrinterLanguage.CPCL)
          formatToPrint =  FormatPrintBackendHelper.injectVariableDataInFormatCpcl(contents, formatFieldsMap);
        else //ZPL language
          formatToPrint =  FormatPrintBackendHelper.injectVariableDataInFormatZpl(contents, formatFieldsMap);
        return formatToPrint;
      }


      private HashMap<Integer, String> getFormatFieldsMap(String[] userInputVars)  {
        HashMap<Integer, String> formatFieldsMap = new HashMap<Integer, String>();
        // Keys are field numbers, not list positions; when two descriptions share a number, the
        // later input replaces the earlier one.
        for(int i=0; i<userInputVars.length; i++)
          formatFieldsMap.put(fieldDescriptionData[i].fieldNumber, userInputVars[i]);
        return formatFieldsMap;
      }
    };
  }
}
