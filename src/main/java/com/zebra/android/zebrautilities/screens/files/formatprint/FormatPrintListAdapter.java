package com.zebra.android.zebrautilities.screens.files.formatprint;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zebra.android.zebrautilities.R;
import com.zebra.android.zebrautilities.ZebraUtilitiesApplication;

import java.util.ArrayList;

/**
 * List View Adapter class that manages the ListView used to display text boxes that
 * represent variable data fields associated with ZPL and CPCL formats.
 */
public class FormatPrintListAdapter extends BaseAdapter {
  LayoutInflater mInflater;
  ArrayList<String> formatVars, userInputArrayList;
  
  
  /**
   * Adapter controlling the Format Vars List View in the FormatPrint Screen
   * @param context Context of the View
   * @param formatVars List of Strings corresponding to the variable data 
   * variables associated with a ZPL or CPCL file
   */
  public FormatPrintListAdapter(Context context, ArrayList<String> formatVars) {
    // formatVars is held by reference, and the row count follows its current size.
    this.formatVars = formatVars;
    userInputArrayList = new ArrayList<String>();
    mInflater = LayoutInflater.from(context);
  }

  @Override
  public int getCount() {
    return formatVars.size();
  }

  @Override
  public Object getItem(int pos) {
    return formatVars.get(pos);
  }

  @Override
  public long getItemId(int pos) {
    return pos;
  }

  @Override
  public View getView(final int position, View convertView, ViewGroup parent) {
    // Fills up to this position, so userInputArrayList stays aligned with row positions even when
    // the first row asked for is further down.
    while (userInputArrayList.size() <= position) {
      userInputArrayList.add("");
    }

    // A new row is inflated on every call and convertView is ignored. The typed text therefore
    // lives in userInputArrayList, not in the views.
    View v = mInflater.inflate(R.layout.list_item_with_edit_text, null);

    //Set the Label for this text box
    TextView varLabel = v.findViewById(R.id.formatVarLabel);
    varLabel.setText(formatVars.get(position));

    final EditText userInput = v.findViewById(R.id.formatVarEditText);
    // Saves every edit under this row's position, so the text survives when the row view is
    // rebuilt on scrolling.
    userInput.addTextChangedListener(new TextWatcher() {

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {}

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

      @Override
      public void afterTextChanged(Editable s) {
        userInputArrayList.set(position, userInput.getText().toString());
      }
    });
    userInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View view, boolean hasFocus) {
        // Scrolls the list so the focused row is selected, which only happens in portrait.
        setSelectionOnListViewForProperScrolling(position, view);
      }

      private void setSelectionOnListViewForProperScrolling(final int userInputPosition, View view) {
        if (isInPortraitMode()) {
          //Linear Layout -> ListView, go two Parents up to get the list View
          ListView varList = (ListView) view.getParent().getParent();
          try {
            varList.setSelection(userInputPosition);
          } catch (Exception e) {
            // Ignore exception
          }
        }
      }

      private boolean isInPortraitMode() {
        int orientation = ZebraUtilitiesApplication.ZEBRA_UTIL_APP_ACTIVITY.getWindowManager()
            .getDefaultDisplay().getOrientation();
        // Display rotation 0 is treated as portrait.
        return orientation == Surface.ROTATION_0;

      }
    });

    String input = userInputArrayList.get(position);
    // The watcher is already attached, so restoring the saved text also writes the same value back
    // into userInputArrayList.
    userInput.setText(input);
    System.out.println("Pos: " + position + " Label: " + formatVars.get(position));

    return v;
  }

  /**
   * Returns the current content available in the EditText Boxes that the user typed in. If box is
   * currently empty then the return string[i] contains an "" (empty String) at that position.
   * 
   * @return The user input, one entry per format variable.
   */
  public String[] getUserInput() {
    // The array always has one entry per format variable. Rows never shown, and null entries, come
    // back as "".
    String[] userInput = new String[formatVars.size()];
    for (int i = 0; i < formatVars.size(); i++) {
      if (i >= userInputArrayList.size()) {
        userInput[i] = "";
      } else {
        String input = userInputArrayList.get(i);
        if (input == null) {
          userInput[i] = "";
        } else {
          userInput[i] = input;
        }
      }
    }
    return userInput;
  }

}
