/*
 * Opens the Printer Webpage screen for a selected network printer and checks the URL it loads,
 * that a link is loaded in the same WebView, the Back, Forward and Refresh menu items, and that a
 * re-created activity sets its WebView up again. ShadowWebView supplies the last loaded URL, the
 * history and the counts of goBack and reload calls.
 */
package com.zebra.android.zebrautilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import com.zebra.android.zebrautilities.screens.printerwebpage.PrinterWebpage;
import com.zebra.android.zebrautilities.util.ZebraUtilitiesOptions;
import com.zebra.sdk.printer.discovery.DiscoveredPrinterNetwork;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

/** The selected printer's page; a link stays in the view; Back, Forward, Refresh. */
@RunWith(RobolectricTestRunner.class)
public class PrinterWebpageTest {

    @Test
    public void opensPrinterPageAndMovesThroughIt() throws Exception {
        Activity main = StartTest.launch();
        ZebraUtilitiesOptions.setSelectedPrinter(new DiscoveredPrinterNetwork("localhost", 6101));
        PrinterWebpage page = (PrinterWebpage) StartTest.menu(main, R.id.webpage, PrinterWebpage.class);
        WebView view = (WebView) page.findViewById(R.id.zebraWebView);
        ShadowWebView web = shadowOf(view);
        assertEquals("http://localhost", web.getLastLoadedUrl());

        // the engine records each loaded page in the history
        web.pushEntryToHistory(web.getLastLoadedUrl());
        // The app's WebViewClient is called the way WebView would call it for a tapped link, and
        // it loads the link into this view.
        web.getWebViewClient().shouldOverrideUrlLoading(view, "http://localhost/settings.html");
        web.pushEntryToHistory(web.getLastLoadedUrl());
        shadowOf(page).clickMenuItem(R.id.Back);
        assertEquals("http://localhost", view.getUrl());
        // Back must reach WebView.goBack exactly once, which moves the shadow's history to the
        // first entry.
        assertEquals(1, web.getGoBackInvocations());
        shadowOf(page).clickMenuItem(R.id.Forward);
        assertEquals("http://localhost/settings.html", view.getUrl());
        shadowOf(page).clickMenuItem(R.id.Refresh);
        assertEquals(1, web.getReloadInvocations());

        // re-created, as after a rotation, the new view still runs scripts and keeps links
        WebView again = Robolectric.buildActivity(PrinterWebpage.class).setup().recreate().get().findViewById(R.id.zebraWebView);
        assertTrue(again.getSettings().getJavaScriptEnabled());
        assertNotNull(shadowOf(again).getWebViewClient());
    }
}
