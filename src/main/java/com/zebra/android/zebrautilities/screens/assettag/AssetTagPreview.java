/*
 * Shows one asset passed in by AssetTag and prints it as a tag. onCreate copies the icon ids, name
 * and description from the intent extras into fields, shows the preview image and description, and
 * wires the print button. A click builds a ZebraPrinterTask whose doWork checks the printer's
 * control language and sends either a CPCL or a ZPL label. Both label methods use the fields set
 * in onCreate, and errors are shown through UIHelper.
 */
package com.zebra.android.zebrautilities.screens.assettag;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zebra.android.zebrautilities.R;
import com.zebra.android.zebrautilities.ZebraActivityBase;
import com.zebra.android.zebrautilities.util.UIHelper;
import com.zebra.android.zebrautilities.util.ZebraPrinterTask;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.device.ZebraIllegalArgumentException;
import com.zebra.sdk.graphics.internal.ZebraImageAndroid;
import com.zebra.sdk.printer.PrinterLanguage;
import com.zebra.sdk.printer.ZebraPrinter;
import com.zebra.sdk.util.internal.ZPLUtilities;

public class AssetTagPreview extends ZebraActivityBase {
	/**
	 * Set from the extras in onCreate, before the button can be pressed; the print methods read
	 * title, description and print_icon.
	 */
	private int icon;
	private String title;
	private String description;
    private int print_icon;

    public AssetTagPreview () {
		super("Preview", R.layout.asset_tag_preview);
	}
	
	/**
	 * Both arguments are ignored; it sets the same title and layout as the no-argument
	 * constructor.
	 */
	public AssetTagPreview (String title, int contentLayout) {
		super("Preview", R.layout.asset_tag_preview);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Expects the launching intent to carry extras; for a missing key, getInt yields 0.
		Bundle bundle = getIntent().getExtras();
		icon = bundle.getInt(AssetTag.PREVIEW_ICON);
		title = bundle.getString(AssetTag.NAME);
		description = bundle.getString(AssetTag.DESCRIPTION);
        print_icon = bundle.getInt(AssetTag.PRINT_ICON);
		
		ImageView imageView = findViewById(R.id.asset_tag_preview_icon);
		TextView textView = findViewById(R.id.asset_tag_preview_description);
		imageView.setImageResource(icon);
		textView.setText(description);
		
		final Button printButton = findViewById(R.id.print_preview_button);
		printButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// The task is only constructed here; printer is a member inherited from
				// ZebraPrinterTask.
				new ZebraPrinterTask<Object, Object, Object>(AssetTagPreview.this) {
					@Override
					public Object doWork(Object[] param) throws ConnectionException, ZebraIllegalArgumentException {
						// CPCL printers get the CPCL layout, and every other language falls
						// through to ZPL.
						if (printer.getPrinterControlLanguage() == PrinterLanguage.CPCL) {
							printAssetTagCPCL(printer);
						} else {
							printAssetTagZPL(printer);
						}
						return null;
					}

					@Override
					public void handleError(Exception e) {
						UIHelper.showErrorOnGuiThread(AssetTagPreview.this, e.getLocalizedMessage(), null);
					}
				};
			}
		
			public void printAssetTagCPCL(ZebraPrinter printer) throws ConnectionException {
				
				StringBuilder strBuilder = new StringBuilder();
				// Opens a CPCL label at offset 0, 200 by 200 dots per inch, 812 dots tall, one
				// copy; PW 384 then sets the print width.
				strBuilder.append("! 0 200 200 812 1\r\n");
				strBuilder.append("PW 384\r\n");
				strBuilder.append("TONE 0\r\n");
				strBuilder.append("SPEED 2\r\n");
				strBuilder.append("ON-FEED IGNORE\r\n");
				strBuilder.append("NO-PACE\r\n");
				strBuilder.append("POSTFEED 152\r\n");
				strBuilder.append("JOURNAL\r\n");
				printer.sendCommand(strBuilder.toString());
				
				Bitmap bmap = BitmapFactory.decodeResource(getResources(), print_icon);
				// The target swaps width and height. For example, a 200 wide by 100 high bitmap
				// gets a 100 by 200 target and is drawn at (-50, 50), so its centre sits at the
				// target centre (50, 100); turning 90 degrees about that point makes it cover
				// 0..100 by 0..200, exactly the target.
				Bitmap temp = Bitmap.createBitmap( bmap.getHeight(), bmap.getWidth(), Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(temp);
			    canvas.save();
			    canvas.rotate( 90f, temp.getWidth() / 2, temp.getHeight()/2 );
				// Centred on the target, so the turn about its centre keeps the whole image.
				canvas.drawBitmap(bmap, (temp.getWidth() - bmap.getWidth()) / 2f, (temp.getHeight() - bmap.getHeight()) / 2f, null);
				canvas.restore();
				// Placed at 160, 320 and scaled to 200 by 200; the final true sends the image
				// inside the label opened above, so the text commands and PRINT that follow go on
				// the same label.
				printer.printImage(new ZebraImageAndroid(temp), 160, 320, 200, 200, true);
				
				// The T270 lines set text turned 270 degrees to run along the rotated layout, VB
				// prints the title as a vertical barcode, and PRINT ends the label.
				printer.sendCommand(
						"\r\nBOX 11 6 376 797 8\r\n" + 
						"T270 5 1 287 29 " + title + "\r\n" + 
						"BT OFF\r\n" + 
						"VB 128 1 30 46 34 510 " + title + "\r\n" + 
						"T270 4 0 155 29 " + description + "\r\n" + 
						"T270 4 0 214 29 Description\r\n" +
						"T270 5 1 350 29 Part:\r\n" +
						"PRINT\r\n"); 
			}
			
			public void printAssetTagZPL(ZebraPrinter printer) throws ConnectionException {
				// ^XA opens the ZPL format; the image is then placed inside it at 375, 120 before
				// the fields are added, and ^XZ closes it.
				printer.sendCommand(ZPLUtilities.decorateWithCommandPrefix("^XA\r\n"));
				Bitmap bmap = BitmapFactory.decodeResource(getResources(), print_icon);
				printer.printImage(new ZebraImageAndroid(bmap), 375, 120, 200, 200, true);
				// ^GB draws the border, the ^A0N fields place the text, and ^BX encodes the title
				// as a Data Matrix symbol; ^FH\ lets backslash hex escapes appear in the field
				// data.
				printer.sendCommand(
					"^FO5,17^GB601,379,8^FS" + 
		    		"^FT27,235^A0N,45,45^FH\\^FD" + title + "^FS" +
		    		"^FT213,89^A0N,45,45^FH\\^FDAsset Tag^FS" + 
		    		"^FT27,361^A0N,45,45^FH\\^FD" + description + "^FS" +
		    		"^FT27,171^A0N,34,33^FH\\^FDPart:^FS" +
		    		"^FT27,300^A0N,34,33^FH\\^FDDescription^FS" +
		    		"^BY80,80^FT575,128^BXB,5,200,0,0,1" +
		    		"^FH\\^FD" + title + "^FS" +
		    		"^XZ");
			}
		});	
	}
}
