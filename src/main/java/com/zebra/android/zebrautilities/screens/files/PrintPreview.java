/*
 * Shows a preview of an image taken from the app's bundled assets or from a phone file, then sends
 * that image or another phone file to the printer. onCreate reads up to three path extras from the
 * intent. A background thread decodes the thumbnail into the shared thumbnailBitmap field and
 * hands it to the UI thread. The print button starts a ZebraPrinterTask that decodes its own copy
 * of the image, sizes it from the current page options and prints it, and onDestroy recycles the
 * thumbnail.
 */
package com.zebra.android.zebrautilities.screens.files;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.zebra.android.zebrautilities.R;
import com.zebra.android.zebrautilities.ZebraActivityBase;
import com.zebra.android.zebrautilities.ZebraMenuCreator;
import com.zebra.android.zebrautilities.ZebraUtilitiesApplication;
import com.zebra.android.zebrautilities.util.ImageHelper;
import com.zebra.android.zebrautilities.util.UIHelper;
import com.zebra.android.zebrautilities.util.ZebraPrinterTask;
import com.zebra.android.zebrautilities.util.ZebraUtilitiesOptions;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.device.ZebraIllegalArgumentException;
import com.zebra.sdk.graphics.internal.ZebraImageAndroid;

import java.io.IOException;
import java.io.InputStream;

public class PrintPreview extends ZebraActivityBase
{
  /**
   * Written by the loader thread started in onCreate and read on the UI thread and in onDestroy;
   * it stays null when no image path was given or decoding returned null.
   */
  Bitmap thumbnailBitmap;
  
  public PrintPreview() {
    super("Print Preview", R.layout.screens_print_preview);
  }
  
  /**
   * The product of page width and page height, both in dots, must stay below this value before an
   * image is printed.
   */
  private static final int MAX_SIZE_OF_IMAGE = 5760000;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);      
    Bundle bundle = getIntent().getExtras();
    // Any of these extras may be absent; the preview tries the asset path first and then the phone
    // image, and PHONE_FILE_OTHER is only used when printing.
    final String cannedImageFilePath = bundle.getString("ASSET_FILE_IMAGE");
    final String phoneImageFilePath = bundle.getString("PHONE_FILE_IMAGE");
    final String phoneOtherFilePath = bundle.getString("PHONE_FILE_OTHER");
    
    final ImageView imageView = findViewById(R.id.preview_image);
    final ProgressDialog pd = ProgressDialog.show(this, null, "Loading image...", true, false);
    new Thread(new Runnable() {
                 InputStream inStream;
                 public void run() {
                   try {
                     //draw image from assets
                     if (cannedImageFilePath != null) {
                       inStream = ZebraUtilitiesApplication.ZEBRA_UTIL_APP_CONTEXT.getAssets().open(cannedImageFilePath);
                       thumbnailBitmap = BitmapFactory.decodeStream(inStream);
                       inStream.close();
                     }
                     else if (phoneImageFilePath != null) { //else if we have a phone file
                       thumbnailBitmap = ImageHelper.getBitmap(phoneImageFilePath);
                     }
                     // Views may only be changed on the UI thread, so the decoded bitmap is handed
                     // over here; when no image path was set or decoding returned null, the
                     // bundled no-preview drawable is shown instead.
                     PrintPreview.this.runOnUiThread(new Runnable() {
                       public void run() {
                         if(thumbnailBitmap != null) {
                           imageView.setImageBitmap(thumbnailBitmap);
                         }
                         else {
                           imageView.setImageBitmap(((BitmapDrawable) getResources().getDrawable(R.drawable.no_preview_available)).getBitmap());
                         }
                       }
                     });
                   } catch (IOException e) {
                     UIHelper.showErrorOnGuiThread(PrintPreview.this, "Could not load image.", null);
                   } catch (Exception e) {
                     UIHelper.showErrorOnGuiThread(PrintPreview.this, "Could not load image.", null);
                   }
                   finally {
                     pd.dismiss();
                   }
                 }
               }).start();
    
    Button printButton = this.findViewById(R.id.print_button);
    printButton.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        //upload actual image from the file system
        new ZebraPrinterTask<Object, Object, Object>(PrintPreview.this) {
          public Object doWork(Object[] params) throws ConnectionException, ZebraIllegalArgumentException {
            // A non-image file takes precedence: its contents go to the printer unchanged, with no
            // page size check.
            if (phoneOtherFilePath != null) //if we send other type of file to print
               printer.sendFileContents(phoneOtherFilePath);
            else {
              Bitmap phoneImage = null;
              try {
              // Unlike the preview, the phone image is tried before the asset, and a new bitmap is
              // decoded instead of reusing thumbnailBitmap, so recycling it below leaves the
              // preview on screen intact.
              if (phoneImageFilePath != null)
                phoneImage = ImageHelper.getBitmap(phoneImageFilePath);   //phone image path exists
              else if (cannedImageFilePath != null) {
                  InputStream inStream = ZebraUtilitiesApplication.ZEBRA_UTIL_APP_CONTEXT.getAssets().open(cannedImageFilePath);
                  phoneImage = BitmapFactory.decodeStream(inStream);
                  inStream.close();
              }
              if(phoneImage != null) {
                  // Width and height are stored as text, so non-numeric options throw
                  // NumberFormatException, caught below. For example, 4.0 by 6.0 at 203 dpi rounds
                  // to 812 by 1218 dots, whose product 989016 passes checkMemorySize.
                  float width = Float.parseFloat(ZebraUtilitiesOptions.getCurrentWidth());
                  float height = Float.parseFloat(ZebraUtilitiesOptions.getCurrentHeight());          
                  float dpi = ZebraUtilitiesOptions.getCurrentDpi();
                  int widthInDots = Math.round(width * dpi);
                  int heightInDots = Math.round(height * dpi);
                  boolean imageWillFitInMemory = checkMemorySize(widthInDots, heightInDots);
                  if(imageWillFitInMemory) {
                    printer.printImage(new ZebraImageAndroid(phoneImage), 0, 0, widthInDots, heightInDots, false);
                  }
                  else {
                    UIHelper.showAlertOnGuiThread(PrintPreview.this, "Please adjust page size options", "Error: Page size too large to print", null);
                  }
              } else {
                UIHelper.showErrorOnGuiThread(PrintPreview.this, "Image is corrupted.", null);
              }
              }
              catch (NumberFormatException e) {
                UIHelper.showAlertOnGuiThread(PrintPreview.this, "Please adjust page size options", "Error: Page size options invalid", null);
              } 
              catch (IOException e) {
                UIHelper.showErrorOnGuiThread(PrintPreview.this, "Could not load image.", null);
              } 
              catch(OutOfMemoryError e) {
                UIHelper.showAlertOnGuiThread(PrintPreview.this, "Please adjust page size options", "Error: Page size options invalid", null);
              }
              finally {
                // Runs whether printing succeeded or failed; phoneImage is still null if no path
                // was set or decoding failed.
                if (phoneImage != null) {
                  phoneImage.recycle();
                }
              }
            }

            return null;
          }

          // Multiplies as longs before widening to double, and the product must be strictly below
          // MAX_SIZE_OF_IMAGE, so a product exactly equal to it is refused.
          private boolean checkMemorySize(long widthInDots, long heightInDots) {
            double memorySize = widthInDots * heightInDots;
            return memorySize < MAX_SIZE_OF_IMAGE;
          }

          // Exceptions caught inside doWork never reach here; anything that does is shown with its
          // localized message.
          public void handleError(Exception e) {
            UIHelper.showErrorOnGuiThread(PrintPreview.this, e.getLocalizedMessage(), null);
          }
        };
      }
    });
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    if(thumbnailBitmap != null)
      thumbnailBitmap.recycle();    
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
      // Menu building and item handling both go to ZebraMenuCreator, using the generic menu
      // resource.
      return ZebraMenuCreator.createOptionsMenu(this, R.menu.generic_menu, menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
      return ZebraMenuCreator.optionsItemSelected(this, item);
  }
}
