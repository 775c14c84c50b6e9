package com.tornerel.tax.j.webview;

import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.tornerel.tax.StringCipher;
import com.tornerel.tax.log.LogUtil;

/**
 * Logs JavaScript dialogs and confirms them without showing them
 */
public class JsDialogChromeClient extends WebChromeClient {

	@Override
	public boolean onJsAlert(WebView view, String url, String message,
			JsResult result) {
		LogUtil.d(StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{8, 58}), message);
		result.confirm();
		return true;
	}

	@Override
	public boolean onJsBeforeUnload(WebView view, String url, String message,
			JsResult result) {
		LogUtil.d(StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{}), message);
		result.confirm();
		return true;
	}

	@Override
	public boolean onJsConfirm(WebView view, String url, String message,
			JsResult result) {
		LogUtil.d(StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{}), message);
		result.confirm();
		return true;
	}

	@Override
	public boolean onJsPrompt(WebView view, String url, String message,
			String defaultValue, JsPromptResult result) {
		LogUtil.d(StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{}), message);
		result.confirm();
		return true;
	}

}
