package com.zebra.android.zebrautilities.screens.options;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.widget.Toast;

import com.zebra.android.zebrautilities.R;
import com.zebra.android.zebrautilities.util.ZebraUtilitiesOptions;

import java.util.Map;

import org.apache.commons.httpclient.HttpURL;
import org.apache.webdav.lib.WebdavResource;

/**
 * Application Settings Screen for Remote Storage Settings
 */
public class RemoteOptionsScreen extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener
{
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    addPreferencesFromResource(R.xml.storage_preferences);
    Preference testButton = findPreference("REMOTE_STORAGE_TEST");
    testButton.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
    {
      public boolean onPreferenceClick(Preference preference)
      {
        // Test the remote storage connection off the UI thread
        (new Thread(new Runnable()
        {
          public void run()
          {
          String urlString = ZebraUtilitiesOptions.getRemoteStorageUrl();
          // The user name is lowercased before it is sent, and the password is used exactly as
          // stored.
          String username = ZebraUtilitiesOptions.getRemoteStorageUserName().toLowerCase();
          String password = ZebraUtilitiesOptions.getRemoteStoragePassword();
          String resultString = "Failed to connect to remote storage";
          try
          {
            HttpURL url = new HttpURL(urlString);
            url.setUserinfo(username, password);
            WebdavResource webdavResource = new WebdavResource(url);
            webdavResource.setFollowRedirects(true);
            // Any non-null listing counts as success. Any exception leaves the failure message in
            // place, because the catch below does nothing.
            WebdavResource[] list = webdavResource.listWebdavResources();
            if(list != null)
            {
              resultString = "Successfully connected to remote storage";
            }
          }
          catch(Exception e)
          {
            
          }

          // Shown from the UI thread, so this thread ends here.
          final String result = resultString;
          // Toasts must be shown on the UI thread, so the result is handed over through
          // runOnUiThread. result is final so that the inner Runnable can capture it.
          runOnUiThread(new Runnable() {
            public void run() {
              Toast.makeText(RemoteOptionsScreen.this, result, Toast.LENGTH_SHORT)
                  .show();
            }
          });
          }
        })).start();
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
    setTextSummaryValue("REMOTE_STORAGE_USERNAME", "Current User Name: ");
    setTextSummaryValue("REMOTE_STORAGE_URL", "Current URL: ");
    CheckBoxPreference remoteStorageCheckbox = (CheckBoxPreference) getPreferenceScreen().findPreference("REMOTE_STORAGE_CHECKBOX");
    remoteStorageCheckbox.setSummary(remoteStorageCheckbox.isChecked() ? "Remote Storage: Enabled" : "Remote Storage: Disabled");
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
    if (key.equals("REMOTE_STORAGE_CHECKBOX"))
    {
      CheckBoxPreference remoteStorageCheckbox = (CheckBoxPreference) getPreferenceScreen().findPreference("REMOTE_STORAGE_CHECKBOX");
      String remoteStorageMode;
      if (remoteStorageCheckbox.isChecked())
      {
        remoteStorageMode = "Remote Storage: Enabled";
      }
      else
      {
        remoteStorageMode = "Remote Storage: Disabled";
      }
      remoteStorageCheckbox.setSummary(remoteStorageMode);

      // The settings group follows getRemoteStorageMode, not the checkbox object read above.
      if (ZebraUtilitiesOptions.getRemoteStorageMode())
      {
        getPreferenceScreen().findPreference("REMOTE_STORAGE_SETTINGS").setEnabled(true);
      }
      else
      {
        getPreferenceScreen().findPreference("REMOTE_STORAGE_SETTINGS").setEnabled(false);
      }
    }
    else if (key.equals("REMOTE_STORAGE_USERNAME"))
    {
      setTextSummaryValue(key, "Current User Name: ");
    }
    else if (key.equals("REMOTE_STORAGE_URL"))
    {
      // The scheme is fixed before the summary is refreshed, so the summary shows the corrected
      // URL.
      addMissingHttp(sharedPreferences, key);
      setTextSummaryValue(key, "Current URL: ");
    }
  }

  /**
   * Prefixes the stored URL with http:// if it has no http:// or https:// scheme.
   */
  private void addMissingHttp(SharedPreferences sharedPreferences, String key)
  {
    Map<String, ?> pMap = sharedPreferences.getAll();
    String url = (String)pMap.get(key);
    String normalizedUrl = url.trim().toLowerCase();
    boolean alreadyStartsWithHttp = normalizedUrl.startsWith("http://");
    boolean alreadyStartsWithHttps = normalizedUrl.startsWith("https://");
    if (!alreadyStartsWithHttp && !alreadyStartsWithHttps)
    {
      String correctedUrl = "http://" + url.trim();
      SharedPreferences.Editor editor = sharedPreferences.edit();
      editor.putString(key, correctedUrl);
      editor.commit();
    }
    
  }

  /**
   * Sets the Text Preference summary
   * 
   * @param key
   *          : The key
   * @param prefix
   *          : The prefix
   */
  private void setTextSummaryValue(String key, String prefix)
  {
    EditTextPreference p = (EditTextPreference) getPreferenceScreen().findPreference(key);
    Map<String, ?> pMap = getPreferenceScreen().getSharedPreferences().getAll();
    // If the key has no stored value, the summary shows the prefix followed by null.
    String currentValue = (String)pMap.get(key);
    p.setSummary(prefix + currentValue);
  }
}
