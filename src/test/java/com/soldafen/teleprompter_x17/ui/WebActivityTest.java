/*
 * Checks under Robolectric that WebActivity loads the address given in its "URL" extra into its
 * WebView and finishes when its back icon is clicked.
 */
package com.soldafen.teleprompter_x17.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.soldafen.teleprompter_x17.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

    @Test
    public void opensTheGivenAddressAndBackCloses() {
        Intent intent = new Intent().putExtra("URL", "http://cloud-server.example:8020/Teleprompter/privacy_policy.html");
        // setup() takes the activity through create, start and resume, so the page load has
        // already been requested when the WebView is inspected.
        WebActivity activity = Robolectric.buildActivity(WebActivity.class, intent).setup().get();

        WebView webView = activity.findViewById(R.id.webview);
        // The shadow records the last URL passed to loadUrl, so this check needs no network.
        assertEquals("http://cloud-server.example:8020/Teleprompter/privacy_policy.html", shadowOf(webView).getLastLoadedUrl());

        activity.findViewById(R.id.iv_back).performClick();
        // Only isFinishing is checked: finish() has been called, but the activity is not yet
        // destroyed.
        assertTrue(activity.isFinishing());
    }
}
