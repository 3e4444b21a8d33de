/*
 * Shows the local settings loaded from the preferences XML and keeps each preference's summary
 * line in step with its stored value. onCreate sets up the custom page-size group and the button
 * that opens RemoteOptionsScreen. onResume fills every summary and starts listening for changes,
 * and onPause stops listening. onSharedPreferenceChanged refreshes only the summary for the key
 * that changed, and for the page size it enables the custom settings group only when "Custom..."
 * is chosen.
 */
package com.zebra.android.zebrautilities.screens.options;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;

import com.zebra.android.zebrautilities.R;
import com.zebra.android.zebrautilities.util.ZebraUtilitiesOptions;

import java.util.Map;

/**
 * Application Settings Screen for Local Settings
 */
public class OptionsScreen extends PreferenceActivity implements
		SharedPreferences.OnSharedPreferenceChangeListener
{

	// Custom preferences are only enabled if page size is set to "Custom..."
	private static boolean isCustomEnabled = false;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);

		// Enable the custom settings if the custom page size is selected
		if (ZebraUtilitiesOptions.getPageSize().equals("Custom..."))
		{
			getPreferenceScreen().findPreference("CUSTOM_SETTINGS").setEnabled(true);
			isCustomEnabled = true;
		}
		
		//Set the button for the remote storage screen
		Preference remoteStorageButton = findPreference("remoteStoreButton");
		remoteStorageButton.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                // Open the remote storage settings
                Intent i = new Intent(OptionsScreen.this, RemoteOptionsScreen.class);
                startActivity(i);
                return true;
            }
        });
	}

	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference)
	{
		return super.onPreferenceTreeClick(preferenceScreen, preference);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Refresh the summaries and listen for preference changes
		setTextSummaryValue("FILE_DIRECTORY", "Current Directory: ");
		setDefaultPrinterPortSummaryValue();
		setListSummaryValue("PAGE_SIZE_OPTION", "Current Page Size: ");
		setListSummaryValue("DEFAULT_PRINTER_LANGUAGE", "Current Printer Language: ");
		// CUSTOM_DPI uses the entry label rather than the raw value, so the summary shows the text
		// the user picked from the list.
		setListSummaryKey("CUSTOM_DPI", "Current DPI: ");
		setTextSummaryValue("CUSTOM_PAGE_HEIGHT", "Current Page Height: ");
		setTextSummaryValue("CUSTOM_PAGE_WIDTH", "Current Page Width: ");
		
		CheckBoxPreference getFilesFromPrinter = (CheckBoxPreference)getPreferenceScreen().findPreference("GET_FILES_FROM_PRINTER");
		// The checkbox summary is set from its checked state here and again in
		// onSharedPreferenceChanged when the box is toggled.
		getFilesFromPrinter.setSummary(getFilesFromPrinter.isChecked()?"Retrieving Labels From Printer":"Not Retrieving Labels From Printer");
		
		// Paired with the unregister in onPause, so change callbacks reach this activity only
		// while it is in the foreground.
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// Unregister the listener whenever a key changes
		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
	{
		// Each branch refreshes just the summary for the key that changed. Keys not listed here
		// are ignored.
		if (key.equals("PAGE_SIZE_OPTION"))
		{
			setListSummaryValue(key, "Current Page Size: ");
			// Re-reads the page size after the change, so the custom settings group is enabled for
			// "Custom..." and disabled for any other size.
			if (ZebraUtilitiesOptions.getPageSize().equals("Custom..."))
			{
				getPreferenceScreen().findPreference("CUSTOM_SETTINGS").setEnabled(true);
				isCustomEnabled = true;
			}
			else
			{
				getPreferenceScreen().findPreference("CUSTOM_SETTINGS").setEnabled(false);
				isCustomEnabled = false;
			}

		}
		else if (key.equals("DEFAULT_PRINTER_PORT"))
		{
			setDefaultPrinterPortSummaryValue();
		}
		else if (key.equals("FILE_DIRECTORY"))
		{
			setTextSummaryValue(key, "Current Directory: ");
		}
		else if (key.equals("DEFAULT_PRINTER_LANGUAGE"))
		{
			setListSummaryValue(key, "Current Printer Language: ");
		}
		else if (key.equals("CUSTOM_DPI"))
		{
			setListSummaryKey(key, "Current DPI: ");
		}
		else if (key.equals("CUSTOM_PAGE_HEIGHT"))
		{
			setTextSummaryValue(key, "Current Page Height: ");
			
		}
		else if (key.equals("CUSTOM_PAGE_WIDTH"))
		{
			setTextSummaryValue(key, "Current Page Width: ");
		}
		else if (key.equals("GET_FILES_FROM_PRINTER"))
		{
			CheckBoxPreference getFilesFromPrinter = (CheckBoxPreference)getPreferenceScreen().findPreference(key);
			getFilesFromPrinter.setSummary(getFilesFromPrinter.isChecked()?"Retrieving Labels From Printer":"Not Retrieving Labels From Printer");
		}
	}

	/**
	 * Set the Printer port summary value
	 */
	private void setDefaultPrinterPortSummaryValue()
	{
		
		EditTextPreference p = (EditTextPreference) getPreferenceScreen().findPreference("DEFAULT_PRINTER_PORT");
		// An absent key yields "DEFAULT", which is shown as it is. Only an empty stored string is
		// shown as Use Default.
		String currentTextValue = getPreferenceScreen().getSharedPreferences().getString("DEFAULT_PRINTER_PORT", "DEFAULT");
		if (currentTextValue == null || currentTextValue.equals(""))
		{
			p.setSummary("Current Printer Port: Use Default");
		}
		else{
			p.setSummary("Current Printer Port: " + currentTextValue);
		}
	}
	
	/**
	 * Sets the List Preference summary
	 * 
	 * @param key : The key
	 * @param prefix : The prefix
	 */
	private void setListSummaryValue(String key, String prefix)
	{
		ListPreference p = (ListPreference) getPreferenceScreen().findPreference(key);
		// getValue gives the stored value of the list, not the display label that
		// setListSummaryKey shows.
		p.setSummary(prefix + p.getValue());
	}
	
	/**
	 * Sets the List Preference summary key
	 * 
	 * @param key : The key
	 * @param prefix : The prefix
	 */
	private void setListSummaryKey(String key, String prefix)
	{
		ListPreference p = (ListPreference) getPreferenceScreen().findPreference(key);
		p.setSummary(prefix + p.getEntry());
	}

	/**
	 * Sets the Text Preference summary
	 * 
	 * @param key : The key
	 * @param prefix : The prefix
	 */
	private void setTextSummaryValue(String key, String prefix)
	{
		EditTextPreference p = (EditTextPreference) getPreferenceScreen().findPreference(key);
		// Reads the raw value from all stored preferences. If the key has never been stored, the
		// lookup gives null and the summary ends with the text null.
		Map<String, ?> pMap = getPreferenceScreen().getSharedPreferences().getAll();
		String currentValue = (String)pMap.get(key);
		p.setSummary(prefix + currentValue);
	}
}
