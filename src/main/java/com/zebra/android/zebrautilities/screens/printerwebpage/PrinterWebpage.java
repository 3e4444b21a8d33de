package com.zebra.android.zebrautilities.screens.printerwebpage;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zebra.android.zebrautilities.R;
import com.zebra.android.zebrautilities.ZebraMenuCreator;
import com.zebra.android.zebrautilities.util.ZebraUtilitiesOptions;

public class PrinterWebpage extends Activity {
	
	private WebView webview;
	
	@Override
    protected void onRestoreInstanceState(Bundle savedInstanceState){
        super.onRestoreInstanceState(savedInstanceState);
        // Runs after onCreate, so the webview field is already set and configured here.
        webview.restoreState(savedInstanceState);
   }
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screens_webview);

        webview = findViewById(R.id.zebraWebView);

        // Every new view needs these, also after re-creation.
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setBuiltInZoomControls(true);
        webview.setWebViewClient(new ZebraWebViewClient());

        // After re-creation the restored WebView state supplies the page, so loading again would
        // discard the saved history.
        if (savedInstanceState == null){
			String selectedPrinterIp = ZebraUtilitiesOptions.getSelectedPrinterDisplayString();
			webview.loadUrl("http://" + selectedPrinterIp);
        }
        
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState){
        webview.saveState(outState);
        super.onSaveInstanceState(outState);
    }

    
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return ZebraMenuCreator.createOptionsMenu(this, R.menu.webpage_menu, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.Back:
			webview.goBack();
			break;

		case R.id.Forward:
			webview.goForward();
	        break;

		case R.id.Refresh:
			webview.reload();
			break;

		default:
			// Returning false leaves unknown menu items to other handlers.
			return false;
		}
		return true;
	}
    
   private class ZebraWebViewClient extends WebViewClient {
	   @Override
	   public boolean shouldOverrideUrlLoading(WebView view, String url){
	      // Loading the link here and returning true keeps navigation inside this view instead of
	      // handing the URL to another app.
	      view.loadUrl(url);
	      return true;
	   }
   }
}
