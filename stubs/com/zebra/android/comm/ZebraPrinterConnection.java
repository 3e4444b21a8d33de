// Stand-in for the printer SDK's older connection interface.
package com.zebra.android.comm;

import com.zebra.sdk.comm.Connection;

public interface ZebraPrinterConnection {

    /**
     * The connection of the newer SDK types that carries this one.
     */
    Connection getConvertedNewStyleConnection();
}
