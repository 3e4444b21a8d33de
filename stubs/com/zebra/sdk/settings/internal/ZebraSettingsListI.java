// Stand-in for the printer SDK's list of a printer's settings.
package com.zebra.sdk.settings.internal;

import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.settings.SettingsException;

import java.util.List;
import java.util.Map;
import java.util.Set;

public interface ZebraSettingsListI {

    Map<String, String> getAllSettingValues() throws SettingsException;

    Set<String> getAllSettingIds() throws SettingsException;

    /**
     * "min-max" (a number, or a text's length), choices separated by ',', or "" for any value.
     */
    String getSettingRange(String setting) throws SettingsException;

    String getValue(String setting) throws SettingsException, ConnectionException;

    Map<String, String> getValues(List<String> settings) throws SettingsException, ConnectionException;

    boolean isSettingReadOnly(String setting) throws SettingsException;

    boolean isSettingWriteOnly(String setting) throws SettingsException;

    boolean isSettingValid(String setting, String value) throws SettingsException;

    void setSetting(String setting, String value) throws SettingsException;

    void setSettings(Map<String, String> settings) throws SettingsException;
}
