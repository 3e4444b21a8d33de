package com.zebra.android.zebrautilities.util;

import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.device.ZebraIllegalArgumentException;

import java.io.IOException;

/**
 * This interface describes a Zebra Printer task. This includes communication
 * with the printer, so this does not necessarily run on the GUI thread.
 */

public interface ZebraPrinterTaskI<T, S, A> {

	/**
	 * This is called at the beginning of the process of executing the task.
	 */
	public void onPreExecute();
	
	/**
	 * This is where the task does its work. This includes communication with
	 * the printer, so this does not necessarily run on the GUI thread.
	 * @param args				arguments, if any
	 * @return	some return value
	 */
	public A doWork(T[] args) throws ConnectionException, ZebraIllegalArgumentException, IOException;
	
	/**
	 * This is called at the end of the process of executing the task.
	 * @param result	parameter passed in from doWork()
	 */
	public void onPostExecute(A result);
	
	/**
	 * Handles an exception.
	 */
	public void handleError(Exception e);
	
}
