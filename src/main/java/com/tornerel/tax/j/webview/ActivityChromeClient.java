package com.tornerel.tax.j.webview;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.tornerel.tax.StringCipher;
import com.tornerel.tax.utils.webview.TaxBrowserActivity;

/**
 * Shows the page load progress of the browser activity and puts the page URL in its title once loaded
 */
public class ActivityChromeClient extends WebChromeClient {

	public final TaxBrowserActivity activity;

	public ActivityChromeClient(TaxBrowserActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		activity.setTitle(StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{-48, 67}));
		activity.setProgress(newProgress * 100);
		if (newProgress == 100) {
			activity.setTitle(view.getUrl());
		}
	}

}
