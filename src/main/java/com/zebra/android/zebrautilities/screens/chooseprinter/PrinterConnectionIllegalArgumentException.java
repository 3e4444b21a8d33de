/*
 * A checked exception that carries only a message, passed straight to Exception's constructor.
 */
package com.zebra.android.zebrautilities.screens.chooseprinter;

public class PrinterConnectionIllegalArgumentException extends Exception {
	private static final long serialVersionUID = 1197914987412505222L;

	public PrinterConnectionIllegalArgumentException(String message) {
		super(message);
	}
	
}
