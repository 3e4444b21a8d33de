// Stand-in for the printer SDK's settings list read from the printer over its connection.
package com.zebra.sdk.settings.internal;

import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.printer.SGD;
import com.zebra.sdk.printer.ZebraPrinterLinkOs;
import com.zebra.sdk.settings.SettingsException;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The printer lists its settings for getvar "allcv", one a line: "name : value , access , range",
 * access "RW", "R" or "W", range as getSettingRange describes. Access and range are read once;
 * values are read again on each request.
 */
public class ZebraSettingsListFromConnection implements ZebraSettingsListI {

    private final ZebraPrinterLinkOs printer;
    private Map<String, String[]> settings;

    public ZebraSettingsListFromConnection(ZebraPrinterLinkOs printer) {
        this.printer = printer;
    }

    /**
     * Each setting's value, access and range, as the printer now has them.
     */
    private Map<String, String[]> readAll() throws SettingsException {
        String list;
        try {
            list = SGD.GET("allcv", printer.getConnection());
        } catch (ConnectionException e) {
            throw new SettingsException(e.getMessage());
        }
        Map<String, String[]> all = new LinkedHashMap<String, String[]>();
        for (String line : list.split("\r?\n")) {
            int nameEnd = line.indexOf(" : ");
            int rangeStart = line.lastIndexOf(" , ");
            int accessStart = rangeStart < 0 ? -1 : line.lastIndexOf(" , ", rangeStart - 1);
            if (nameEnd < 0 || accessStart < nameEnd) {
                continue;
            }
            all.put(line.substring(0, nameEnd), new String[] { line.substring(nameEnd + 3, accessStart), line.substring(accessStart + 3, rangeStart), line.substring(rangeStart + 3) });
        }
        if (all.isEmpty()) {
            throw new SettingsException("The printer lists no settings");
        }
        settings = all;
        return all;
    }

    private String[] describe(String setting) throws SettingsException {
        String[] description = (settings == null ? readAll() : settings).get(setting);
        if (description == null) {
            throw new SettingsException("Unknown setting: " + setting);
        }
        return description;
    }

    public Map<String, String> getAllSettingValues() throws SettingsException {
        Map<String, String> values = new LinkedHashMap<String, String>();
        for (Map.Entry<String, String[]> setting : readAll().entrySet()) {
            if (!"W".equals(setting.getValue()[1])) {
                values.put(setting.getKey(), setting.getValue()[0]);
            }
        }
        return values;
    }

    public Set<String> getAllSettingIds() throws SettingsException {
        return (settings == null ? readAll() : settings).keySet();
    }

    public String getSettingRange(String setting) throws SettingsException {
        return describe(setting)[2];
    }

    public String getValue(String setting) throws SettingsException, ConnectionException {
        if (isSettingWriteOnly(setting)) {
            throw new SettingsException("Setting is write-only: " + setting);
        }
        return SGD.GET(setting, printer.getConnection());
    }

    public Map<String, String> getValues(List<String> settings) throws SettingsException, ConnectionException {
        Map<String, String> values = new LinkedHashMap<String, String>();
        for (String setting : settings) {
            values.put(setting, getValue(setting));
        }
        return values;
    }

    public boolean isSettingReadOnly(String setting) throws SettingsException {
        return "R".equals(describe(setting)[1]);
    }

    public boolean isSettingWriteOnly(String setting) throws SettingsException {
        return "W".equals(describe(setting)[1]);
    }

    /**
     * A range "min-max" bounds a number, or the length of a setting whose value is not a number.
     */
    public boolean isSettingValid(String setting, String value) throws SettingsException {
        String[] description = describe(setting);
        String range = description[2];
        Matcher bounds = Pattern.compile("(-?[\\d.]+)-(-?[\\d.]+)").matcher(range);
        if (range.isEmpty()) {
            return true;
        } else if (!bounds.matches()) {
            return Arrays.asList(range.split(",")).contains(value);
        }
        double min = Double.parseDouble(bounds.group(1));
        double max = Double.parseDouble(bounds.group(2));
        try {
            Double.parseDouble(description[0]);
        } catch (NumberFormatException e) {
            return value.length() >= min && value.length() <= max;
        }
        try {
            double number = Double.parseDouble(value);
            return number >= min && number <= max;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public void setSetting(String setting, String value) throws SettingsException {
        if (isSettingReadOnly(setting)) {
            throw new SettingsException("Setting is read-only: " + setting);
        }
        if (!isSettingValid(setting, value)) {
            throw new SettingsException("Invalid value for " + setting + ": " + value);
        }
        try {
            SGD.SET(setting, value, printer.getConnection());
        } catch (ConnectionException e) {
            throw new SettingsException(e.getMessage());
        }
    }

    public void setSettings(Map<String, String> settings) throws SettingsException {
        for (Map.Entry<String, String> setting : settings.entrySet()) {
            setSetting(setting.getKey(), setting.getValue());
        }
    }
}
