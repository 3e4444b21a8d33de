/*
 * Lets the user fill in the variable fields of a stored label format and print it a chosen number
 * of times. onCreate reads the file source and name from the intent, then sets up the list
 * adapter, the quantity box and the print button. It then starts a ZebraPrinterTask that loads the
 * format text from bundled assets, the printer or the phone's file directory and asks the printer
 * for its variable fields. onPostExecute fills the list with one row per field and enables the
 * print button, which hands everything to FormatPrintBackend. A static helper pulls a ZPL format
 * name out of a ^DF command.
 */
package com.zebra.android.zebrautilities.screens.files.formatprint;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zebra.android.zebrautilities.R;
import com.zebra.android.zebrautilities.ZebraActivityBase;
import com.zebra.android.zebrautilities.ZebraMenuCreator;
import com.zebra.android.zebrautilities.ZebraUtilitiesApplication;
import com.zebra.android.zebrautilities.util.UIHelper;
import com.zebra.android.zebrautilities.util.ZebraPrinterTask;
import com.zebra.android.zebrautilities.util.ZebraUtilitiesOptions;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.device.ZebraIllegalArgumentException;
import com.zebra.sdk.printer.FieldDescriptionData;
import com.zebra.sdk.util.internal.StringUtilities;
import com.zebra.sdk.util.internal.ZPLUtilities;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class FormatPrint extends ZebraActivityBase
{
  /**
   * Row labels for the adapter, kept in the same order as fieldDescriptionData, so the backend can
   * pair the i-th user input with the i-th field description.
   */
  private ArrayList<String> formatPrintVars = new ArrayList<String>();
  private FormatPrintListAdapter adapter;
  private ListView listView;
  /**
   * Set by the loader task in obtainFormatVariables and passed unchanged to a new
   * FormatPrintBackend on each print.
   */
  private FieldDescriptionData[] fieldDescriptionData;
  private String selectedFileName;
  private String selectedFileSource;
  /**
   * For asset and phone files these are the re-joined lines encoded with the platform default
   * charset; for printer files they are the bytes the printer returned.
   */
  private byte[] formatContents;
  private EditText printQuantity;

  public FormatPrint() {
    super("Stored Format", R.layout.screens_format_print);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);    
    Bundle bundle = getIntent().getExtras();
    selectedFileSource = bundle.getString("selectedFileSource");
    selectedFileName = bundle.getString("selectedFileName");
    listView = findViewById(R.id.printFormatVarList);

    
    adapter = new FormatPrintListAdapter(this, formatPrintVars);
    listView.setAdapter(adapter);
    
    LinearLayout printQuantityLayout = findViewById(R.id.printQuantityLayout);
    printQuantity = printQuantityLayout.findViewById(R.id.formatVarPrintQuantity);
    printQuantity.setOnKeyListener(new View.OnKeyListener() {
      public boolean onKey(View v, int keyCode, KeyEvent event) {
        
        // If the event comes from the "return" button, hide the soft keyboard
        boolean eventHandled = false;
        // Returning true for Enter consumes that key after the keyboard is hidden; every other key
        // is left to the EditText.
        if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
          InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
          imm.hideSoftInputFromWindow(printQuantity.getWindowToken(), 0);
          
          eventHandled = true;
        }
        return eventHandled;
      }
    });

    Button printButton = this.findViewById(R.id.formatVarButton);
    printButton.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        // get user input and send to printer
        String[] userInputVars = adapter.getUserInput();
        sendLabelToPrinter(userInputVars);
      }
    });

    obtainFormatVariables(selectedFileSource, selectedFileName);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
      return ZebraMenuCreator.createOptionsMenu(this, R.menu.menu_without_choose_printer, menu);
  }

  /**
   * Read each time printing starts. Empty or non-numeric text is replaced by 1, both on screen and
   * in the result, while values such as 0 or -3 parse normally and are returned as they are, so
   * the backend's print loops then run zero times.
   */
  private int getPrintQuantity() {
    int printQuantityVal = 0;
    try {
      // Handle case where edittext could possibly be empty at this point.
      printQuantityVal = Integer.parseInt(printQuantity.getText().toString());
    } catch(NumberFormatException e) {
      printQuantity.setText("1");  // if unintelligible data, set number to 1
      printQuantityVal = 1;
    }
    return printQuantityVal;
  }

  private void sendLabelToPrinter(String[] userInputVars) {
    // A new backend is built on every click, so each print uses the inputs and quantity current at
    // that moment.
    FormatPrintBackend formatPrintBackend = new FormatPrintBackend(this, selectedFileName, selectedFileSource, userInputVars, formatContents, fieldDescriptionData, getPrintQuantity());
    formatPrintBackend.performZebraTask();
  }

  private void obtainFormatVariables(final String selectedFileSource, final String selectedFileName) {
        new ZebraPrinterTask<Object, Integer, FieldDescriptionData[]>(this) {

          @Override 
          public FieldDescriptionData[] doWork(Object[] params)
              throws ConnectionException, ZebraIllegalArgumentException, IOException {
            formatContents = null;
            FieldDescriptionData[] variables = null;
            // Any source tag other than these three returns null, which onPostExecute ignores, so
            // the list stays empty.
            if (selectedFileSource.equals("CANNED_FILE"))
            {
              InputStream is = ZebraUtilitiesApplication.ZEBRA_UTIL_APP_CONTEXT.getAssets().open("canned/formats/" + selectedFileName);
              String variableFormatString = getVarFromFormatStream(is);
              formatContents = variableFormatString.getBytes();
              variables = printer.getVariableFields(variableFormatString);
            }
            else if (selectedFileSource.equals("PRINTER_FILE"))
            {
              formatContents = printer.retrieveFormatFromPrinter(selectedFileName);
              // Printer-stored formats are decoded as UTF-8, while the asset and phone branches
              // work on text read with the default charset.
              variables = printer.getVariableFields(new String(formatContents, "utf8"));
            }
            else if (selectedFileSource.equals("PHONE_FILE"))
            {
              // Phone formats are read from the options' file directory, joined to the name with a
              // double slash.
              File f = new File(ZebraUtilitiesOptions.getFileDir() + "//" + selectedFileName);
              InputStream is = new FileInputStream(f);
              String variableFormatString = getVarFromFormatStream(is);
              formatContents = variableFormatString.getBytes();
              variables = printer.getVariableFields(variableFormatString);
            }
            return variables;
          }
          
          public void onPostExecute(FieldDescriptionData[] result) {
            super.onPostExecute(result);
            // A null result leaves the list, the heading and the print button unchanged.
            if (result != null)
            {
              fieldDescriptionData = result; //make all variable data (name, field number, etc.) from file supplied accessible to other methods
              TextView storedFormatTextView = FormatPrint.this.findViewById(R.id.storedFormatTextView);
              if(result.length > 0) { //if there are variable fields present in the current format file
                listView.setVisibility(View.VISIBLE);  //show the list of field values if we have variable fields
                storedFormatTextView.setText("Variables Fields");
              }
              else if (result.length == 0)
                storedFormatTextView.setText("No Variables");
              // Rows are appended in result order; a field without a name is shown by its number,
              // as in Field 3.
              for(int i=0; i<result.length; i++) {
                formatPrintVars.add(result[i].fieldName == null ? ("Field "+result[i].fieldNumber) : result[i].fieldName);  // use field name if present, else field #
              }
              adapter.notifyDataSetChanged();  //refresh list view
              FormatPrint.this.findViewById(R.id.formatVarButton).setEnabled(true);
            }
          }
          
          public void handleError(Exception e) {
              // The runnable passed along finishes this activity, because nothing can be printed
              // without the field list.
              UIHelper.showErrorOnGuiThread(FormatPrint.this, e.getLocalizedMessage(), new Runnable() {
                  public void run() {
                      FormatPrint.this.finish();
                  }
              });
          }

          // Every line, including the last, is ended with CRLF, so files with bare LF endings come
          // back with CRLF endings; the stream is closed once it has been read to the end.
          private String getVarFromFormatStream(InputStream is) throws IOException, ConnectionException
          {
            String formatLine = null;
            BufferedReader br = new BufferedReader(new InputStreamReader(is));
            StringBuilder sb = new StringBuilder();
         
            while ((formatLine = br.readLine()) != null)
            {
              sb.append(formatLine + "\r\n");
            }
            is.close();
            return sb.toString();
          }
        };
  }
  
  /**
   * Returns the trimmed text between the first ^DF command and the next caret or internal format
   * prefix, or an empty string when there is no ^DF. For ^XA^DFE:LABEL.ZPL^FS the command is found
   * at 3 and the name runs from 6 up to the caret at 17, giving E:LABEL.ZPL.
   */
  public static String parseContentsForFormatNameZpl (String contents) 
  {
    String formatName;
    
    int charPos = indexOfZplDF(contents);
    if (charPos != -1)
    {
    // The format name ends at the next "^" or internal format prefix after the ^DF tag
    int formatNameEndIndex = StringUtilities.indexOf(contents, new String[] {"^", ZPLUtilities.ZPL_INTERNAL_FORMAT_PREFIX}, charPos + "^DF".length());
    String formatNameUntrimmed = contents.substring(charPos + "^DF".length(), formatNameEndIndex);
    
    formatName = formatNameUntrimmed.trim();
    }
    else {
      formatName = "";
    }
    return formatName;
  }
  
  /**
   * Searches from the start for ^DF or for the internal format prefix followed by DF.
   */
  private static int indexOfZplDF(String contents) {
    return StringUtilities.indexOf(contents, new String[] {"^DF", ZPLUtilities.ZPL_INTERNAL_FORMAT_PREFIX + "DF"}, 0);
  }
}
