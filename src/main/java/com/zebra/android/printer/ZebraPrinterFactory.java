package com.zebra.android.printer;

import com.zebra.android.comm.ZebraPrinterConnection;
import com.zebra.android.comm.ZebraPrinterConnectionException;
import com.zebra.android.printer.internal.ZebraPrinterLegacyDelegator;
import com.zebra.sdk.comm.ConnectionException;

/**
 * This class is used to create instances of a ZebraPrinter object.
 */
public class ZebraPrinterFactory
{
    /**
     * Private so the class is used only through its static factory methods.
     */
    private ZebraPrinterFactory ()
    {
    }
    
    /**
     * Creates a ZebraPrinter object over the given connection, letting the SDK printer factory determine the
     * appropriate implementation. A connection error is rethrown as a {@link ZebraPrinterConnectionException}. If the
     * labeling language of the printer cannot be determined, a {@link ZebraPrinterLanguageUnknownException} is thrown.
     * 
     * @param connection
     *            the connection to the printer.
     * @return connected instance of ZebraPrinter.
     * @throws ZebraPrinterConnectionException
     * @throws ZebraPrinterLanguageUnknownException 
     */
    public static ZebraPrinter getInstance (ZebraPrinterConnection connection) throws ZebraPrinterConnectionException, ZebraPrinterLanguageUnknownException
    {
        try
        {
            // A null connection throws NullPointerException here, which is not caught or
            // translated.
            com.zebra.sdk.printer.ZebraPrinter zebraPrinter = com.zebra.sdk.printer.ZebraPrinterFactory.getInstance(
                    connection.getConvertedNewStyleConnection());
            // The SDK printer is wrapped so callers keep working against the legacy ZebraPrinter
            // interface.
            return new ZebraPrinterLegacyDelegator(zebraPrinter);
        }
        catch (ConnectionException e)
        {
            // Only the localized message is carried over; the SDK exception is not attached as the
            // cause, so its stack trace is lost here.
            throw new ZebraPrinterConnectionException(e.getLocalizedMessage());
        }
        catch (com.zebra.sdk.printer.ZebraPrinterLanguageUnknownException e)
        {
            // The SDK exception is translated into the legacy type of the same name so callers
            // need no SDK imports.
            throw new ZebraPrinterLanguageUnknownException(e.getLocalizedMessage());
        }
    }

    /**
     * Generates an instance of ZebraPrinter based on the {@link PrinterLanguage} passed to the method. CPCL yields a
     * CPCL printer, any other language a ZPL printer.
     * 
     * @param printerLanguage
     *            one of {@link PrinterLanguage}
     * @param connection
     *            the connection to the printer.
     * @return connected instance of ZebraPrinter.
     * @throws ZebraPrinterConnectionException
     */
    public static ZebraPrinter getInstance (PrinterLanguage printerLanguage, ZebraPrinterConnection connection)
            throws ZebraPrinterConnectionException
    {
        com.zebra.sdk.printer.internal.ZebraPrinterCpcl zpCpcl;
        com.zebra.sdk.printer.internal.ZebraPrinterZpl zpZpl;

        ZebraPrinterLegacyDelegator zpLegacyDelegator;

        // Any value other than CPCL, including null, falls through to ZPL. This overload never
        // queries the printer, so it cannot raise a language-unknown error.
        if (printerLanguage == PrinterLanguage.CPCL)
        {
            zpCpcl = new com.zebra.sdk.printer.internal.ZebraPrinterCpcl(connection.getConvertedNewStyleConnection());
            zpLegacyDelegator = new ZebraPrinterLegacyDelegator(zpCpcl);
        }
        else
        {
            zpZpl = new com.zebra.sdk.printer.internal.ZebraPrinterZpl(connection.getConvertedNewStyleConnection());

            zpLegacyDelegator = new ZebraPrinterLegacyDelegator(zpZpl);
        }
        return zpLegacyDelegator;
    }

    /**
     * Accepts an array of Strings representing languages the printer understands (CPCL, EPL, ZPL, PDF...)
     * 
     * @param languages
     *            the languages the printer understands.
     * @param connection
     *            the connection to the printer.
     * @return connected instance of ZebraPrinter.
     * @throws ZebraPrinterConnectionException
     * @throws ZebraPrinterLanguageUnknownException 
     */
    public static ZebraPrinter getInstance (String[] languages, ZebraPrinterConnection connection)
            throws ZebraPrinterConnectionException, ZebraPrinterLanguageUnknownException
    {
        try
        {
            // The language list is passed to the SDK factory unchanged; empty or unmatched lists
            // surface as the language-unknown exception below.
            com.zebra.sdk.printer.ZebraPrinter zebraPrinter = com.zebra.sdk.printer.ZebraPrinterFactory.getInstance(languages,
                    connection.getConvertedNewStyleConnection());
            return new ZebraPrinterLegacyDelegator(zebraPrinter);
        }
        catch (ConnectionException e)
        {
            throw new ZebraPrinterConnectionException(e.getLocalizedMessage());
        }
        catch (com.zebra.sdk.printer.ZebraPrinterLanguageUnknownException e)
        {
            throw new ZebraPrinterLanguageUnknownException(e.getLocalizedMessage());
        }
    }
}
