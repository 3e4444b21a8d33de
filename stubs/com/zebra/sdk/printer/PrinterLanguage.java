// Stand-in for the printer SDK's printer control languages.
package com.zebra.sdk.printer;

/**
 * The SDK also has LINE_PRINT; this stub has only ZPL and CPCL.
 */
public enum PrinterLanguage {
    ZPL,
    CPCL
}
