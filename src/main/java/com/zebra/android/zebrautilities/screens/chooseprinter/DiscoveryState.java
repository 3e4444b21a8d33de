/*
 * Lists the stages a printer discovery pass moves through, for each transport.
 */
package com.zebra.android.zebrautilities.screens.chooseprinter;

public enum DiscoveryState {
	NOT_STARTED, BT_STARTED, NETWORK_STARTED, BT_FINISHED, NETWORK_FINISHED, TEAR_DOWN_DISCO
}
