// Stand-in for the printer SDK's failure to read or change a printer setting.
package com.zebra.sdk.settings;

public class SettingsException extends Exception {

    private static final long serialVersionUID = 1L;

    public SettingsException(String message) {
        super(message);
    }
}
