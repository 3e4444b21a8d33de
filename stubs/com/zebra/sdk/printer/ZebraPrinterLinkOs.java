// Stand-in for the printer SDK's extended printer interface: settings, alerts, files, fonts, tools, status, profiles, firmware.
package com.zebra.sdk.printer;

import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.device.FileUtilLinkOs;
import com.zebra.sdk.device.ZebraIllegalArgumentException;
import com.zebra.sdk.settings.SettingsException;

import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.Set;

public interface ZebraPrinterLinkOs extends ZebraPrinter, FileUtilLinkOs, FormatUtilLinkOs, ToolsUtilLinkOs, ProfileUtil, FirmwareUpdaterLinkOs {

    void configureAlert(PrinterAlert alert) throws ConnectionException;

    void configureAlerts(List<PrinterAlert> alerts) throws ConnectionException;

    List<PrinterAlert> getConfiguredAlerts() throws ZebraIllegalArgumentException, ConnectionException;

    /**
     * Configures the alert's condition and destination with every option off, which drops it.
     */
    void removeAlert(PrinterAlert alert) throws ConnectionException;

    void removeAllAlerts() throws ConnectionException;

    /**
     * Font name e.g. "E:MYFONT.TTE"; the bytes are stored unchanged.
     */
    void downloadTteFont(InputStream inputStream, String fontFormatFilename) throws ConnectionException;

    void downloadTteFont(String filename, String fontFormatFilename) throws ConnectionException;

    void downloadTtfFont(InputStream inputStream, String fontFormatFilename) throws ConnectionException;

    void downloadTtfFont(String filename, String fontFormatFilename) throws ConnectionException;

    Map<String, String> getAllSettingValues() throws SettingsException;

    Set<String> getAvailableSettings() throws SettingsException;

    String getSettingRange(String setting) throws SettingsException;

    String getSettingValue(String setting) throws SettingsException, ConnectionException, ZebraIllegalArgumentException;

    Map<String, String> getSettingsValues(List<String> setting) throws SettingsException, ConnectionException, ZebraIllegalArgumentException;

    boolean isSettingReadOnly(String setting) throws SettingsException;

    boolean isSettingValid(String setting, String validValueToTest) throws SettingsException;

    boolean isSettingWriteOnly(String setting) throws SettingsException;

    void setSetting(String settingName, String settingValue) throws SettingsException;

    void setSettings(Map<String, String> settings) throws SettingsException;

    PrinterStatus getCurrentStatus() throws ConnectionException;

    /**
     * The printer's TCP ports, asked with the community name of getGetCommunityName().
     */
    List<TcpPortStatus> getPortStatus() throws ConnectionException;

    String getGetCommunityName();

    void setGetCommunityName(String getCommunityName);
}
