// Stand-in for the printer SDK's printer tools: labels, network reset and defaults, clock.
package com.zebra.sdk.printer;

import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.device.ZebraIllegalArgumentException;

public interface ToolsUtilLinkOs {

    void printDirectoryLabel() throws ConnectionException;

    void printNetworkConfigurationLabel() throws ConnectionException;

    void resetNetwork() throws ConnectionException;

    void restoreNetworkDefaults() throws ConnectionException;

    /**
     * Sets the printer's clock from "MM-dd-yyyy HH:mm:ss".
     */
    void setClock(String clockFormat) throws ConnectionException, ZebraIllegalArgumentException;
}
