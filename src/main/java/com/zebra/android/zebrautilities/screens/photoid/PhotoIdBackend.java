package com.zebra.android.zebrautilities.screens.photoid;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.zebra.android.zebrautilities.R;
import com.zebra.android.zebrautilities.ZebraUtilitiesApplication;
import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.graphics.internal.ZebraImageAndroid;
import com.zebra.sdk.printer.PrinterLanguage;
import com.zebra.sdk.printer.SGD;
import com.zebra.sdk.printer.ZebraPrinter;
import com.zebra.sdk.util.internal.ZPLUtilities;

import java.io.IOException;

/**
 * Lays out and prints a photo ID badge in CPCL or ZPL: stripes top and bottom, photo on the left,
 * names and QR code on the right.
 */
public class PhotoIdBackend {
	private static final int DEFAULT_PRINT_WIDTH = 832;
	private Connection connection;
	private ZebraPrinter printer;

	public PhotoIdBackend(Connection connection, ZebraPrinter printer) {
		this.connection = connection;
		this.printer = printer;
	}

	public void printIdBadgeWithPhoto(String firstname, String lastname, Bitmap image) throws IOException, ConnectionException {

		int printWidth = getPrintWidth(printer);
	

		//Get the bitmap of an image, which displays the white/black stripes above and below the photo badge.
		//Because the stripes are only part of the photo ID badge and not user defined it is included as a  
		//resource in this application.
		Bitmap stripesImage = BitmapFactory.decodeResource(ZebraUtilitiesApplication.ZEBRA_UTIL_APP_CONTEXT.getResources(), R.drawable.zebra_stripes);


		// The photo is 40% of the print width, and its height is scaled to keep the ratio. At 832
		// dots it is 332 wide, so a 1000x1500 photo becomes 332x498.
		int desiredImageWidth = (printWidth * 40) / 100;
		//Maintain the height vs width ratio.
		double imageScalingFactor = (double)desiredImageWidth / image.getWidth();
		int desiredImageHeight = (int) (image.getHeight() * imageScalingFactor); 

		if (printer.getPrinterControlLanguage() == PrinterLanguage.CPCL) {
			sendCpclBadge(firstname, lastname, image, printWidth, stripesImage, desiredImageWidth, desiredImageHeight);
		} else {
			printZplBadge(firstname, lastname, image, printWidth, stripesImage, desiredImageWidth, desiredImageHeight);

		}
	}

	private void printZplBadge(String firstname, String lastname, Bitmap image,
			int printWidth, Bitmap stripesImage, int desiredImageWidth,
			int desiredImageHeight) throws ConnectionException {
		// 58 dots at the 832 default, scaled with the width. Names over 10 characters drop it to
		// 38.
		int textHeight = (printWidth * 58) / DEFAULT_PRINT_WIDTH;

		// One QR magnification step per 200 dots beyond 200, never below 1. A width of 832 gives
		// 4, and 400 gives 2.
		int barcodeSize = Math.max(0, (printWidth - 200) / 200) + 1;
		//Smaller text for longer names.
		if(firstname.length() > 10 || lastname.length() > 10) {
			textHeight = (textHeight * 2) / 3;
		}

		// The images below are placed inside this open format, so this must go out first and ^XZ
		// last.
		sendToPrinter(ZPLUtilities.decorateWithFormatPrefix("^XA\r\n"));		

		//Black stripes on top.
		printer.printImage(new ZebraImageAndroid(stripesImage), 0, 0, printWidth, (printWidth * 5) / 100, true);

		//On the left - the photo.
		printer.printImage(new ZebraImageAndroid(image), (printWidth * 5) / 100, (printWidth * 10) / 100, desiredImageWidth, desiredImageHeight, true);

		//Black stripes on bottom.		
		printer.printImage(new ZebraImageAndroid(stripesImage), 0, ((printWidth * 15) / 100) + desiredImageHeight, printWidth, (printWidth * 5) / 100, true);

		//On the right - the name and qr code.
		StringBuffer restOfFormat = new StringBuffer();
		restOfFormat.append(ZPLUtilities.decorateWithFormatPrefix("^FO" + ((printWidth * 50) / 100) + "," + ((printWidth * 10) / 100)+"\r\n"));
		// Character width is 25/32 of the height, so 58 gives 45.
		restOfFormat.append(ZPLUtilities.decorateWithFormatPrefix("^A0,"+textHeight+","+((textHeight * 25) / 32)+"\r\n"));
		restOfFormat.append(ZPLUtilities.decorateWithFormatPrefix("^FD" + firstname + "^FS\r\n"));
		restOfFormat.append(ZPLUtilities.decorateWithFormatPrefix("^FO" + ((printWidth * 50) / 100) + "," + ((printWidth * 19) / 100) +"\r\n"));		
		restOfFormat.append(ZPLUtilities.decorateWithFormatPrefix("^A0,"+textHeight+","+((textHeight * 25) / 32)+"\r\n"));
		restOfFormat.append(ZPLUtilities.decorateWithFormatPrefix("^FD" + lastname+ "^FS\r\n"));
		restOfFormat.append(ZPLUtilities.decorateWithFormatPrefix("^FO" + ((printWidth * 65) / 100) + "," + ((printWidth * 28) / 100)+ "\r\n"));
		restOfFormat.append(ZPLUtilities.decorateWithFormatPrefix("^BQN,2,"+barcodeSize+"\r\n"));		
		restOfFormat.append(ZPLUtilities.decorateWithFormatPrefix("^FDA," + firstname+" "+lastname+ "^FS\r\n"));			
		restOfFormat.append(ZPLUtilities.decorateWithFormatPrefix("^XZ\r\n"));		 	
		sendToPrinter(restOfFormat.toString());		
	}

	private void sendCpclBadge(String firstname, String lastname, Bitmap image,
			int printWidth, Bitmap stripesImage, int desiredImageWidth,
			int desiredImageHeight) throws ConnectionException {
		
		String fName=firstname;
		String lName=lastname;
		int textSize;
		int barcodeSize;
		
		// Below 400 dots, names are cut to 8 characters, and textSize 0 is never reduced further.
		if(printWidth < 400)
		{
			//2-inch
			textSize = 0;
			barcodeSize = 2;
			if(firstname.length() > 8) 
			{
				fName = firstname.substring(0, 8);
			}
			if(lastname.length() > 8) 
			{
				lName = lastname.substring(0, 8);
			}
		}
		else if(printWidth < 600)
		{
			//3-inch
			textSize = 2;
			barcodeSize = 3;
		}
		else
		{
			//4-inch
			textSize = 3;
			barcodeSize = 4;
		}

		//use a smaller font if the name is going to be cut off
		if(textSize > 1 && (fName.length() > 10 || lName.length() > 10))
		{
			//Lower values give smaller text
			textSize = textSize - 1;
		}

		// The label height ends at the bottom of the lower stripe (10% offset, photo, 5% gap, 5%
		// stripe). With 832 dots and a 498-dot photo: 166 + 498 = 664.
		sendToPrinter("! 0 200 200 "+ (printWidth*20/100+desiredImageHeight) + " 1\r\n");
		sendToPrinter("CONTRAST 0\r\n");
		//Black stripes on top.
		printer.printImage(new ZebraImageAndroid(stripesImage), 0, 0, printWidth, (printWidth * 5) / 100, true);

		//On the left - the photo.
		printer.printImage(new ZebraImageAndroid(image), (printWidth * 5) / 100, (printWidth * 10) / 100, desiredImageWidth, desiredImageHeight, true);

		//Black stripes on bottom.		
		printer.printImage(new ZebraImageAndroid(stripesImage), 0, ((printWidth * 15) / 100) + desiredImageHeight, printWidth, (printWidth * 5) / 100, true);

		//On the right - the name and qr code.
		sendToPrinter("TEXT 5 " + textSize+" " + (printWidth*50/100) + " "+ (printWidth*8/100)+ " " + fName+"\r\n");
		sendToPrinter("TEXT 5 " + textSize+" " + (printWidth*50/100) + " "+ (printWidth*17/100)+ " " + lName+"\r\n");
		sendToPrinter("B QR " + (printWidth*65/100) +" " + (printWidth*30/100) + " M 2 U "+barcodeSize+"\r\n");   	
		sendToPrinter("MA," + fName+" "+lName+ "\r\n");   	
		sendToPrinter("ENDQR\r\n");

		//End the label and print it.
		sendToPrinter("FORM\r\nPRINT\r\n");		
	}

	public void sendToPrinter(String data) throws ConnectionException {
		// Encoded with the platform default charset.
		connection.write(data.getBytes());
	}	

	/**
	 * Only CPCL printers are queried, so ZPL always uses 832. A non-positive, unparsable or failed
	 * reading also gives 832, and wider media is clamped to it.
	 */
	private int getPrintWidth(ZebraPrinter printer) {
		int printWidth = DEFAULT_PRINT_WIDTH;
		try 
		{
			PrinterLanguage pl = printer.getPrinterControlLanguage();

			if (pl == PrinterLanguage.CPCL) 
			{
				int sensedWidth = Integer.parseInt(SGD.GET("media.width_sense.in_dots", connection));
				printWidth = sensedWidth > 0? sensedWidth : printWidth;
				//Never use more than the default width.
				printWidth = printWidth > DEFAULT_PRINT_WIDTH ? (DEFAULT_PRINT_WIDTH) :  printWidth;
			}
		} 
		catch (Exception ex) 
		{
			//Fall back to the default width.
		}

		return printWidth;
	}
}
