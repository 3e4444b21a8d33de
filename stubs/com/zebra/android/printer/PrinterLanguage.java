// Stand-in for the printer SDK's older printer control languages.
package com.zebra.android.printer;

public enum PrinterLanguage {
    CPCL,
    ZPL
}
