/*
 * Shows the charter agreement in a WebView. onCreate binds the title and loading views, then
 * loadProtocol asks the server for the agreement and, when the reply code is "0000", loads the
 * returned object as a URL. The WebViewClient shows the loading layout when a page starts and
 * hides it when the page finishes.
 */
package com.norsaro.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.norsaro.net.MyRequestBody;
import com.lanlelio.ticket.R;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 租用协议
 */
public class RentProtocolActivity extends BaseActivity implements View.OnClickListener {

	private WebView webView; // 协议显示控件

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rent_protocol);

		bindTitleViews();
		bindLoadingViews();

		loadProtocol();
	}

	/**
	 * 加载协议内容
	 */
	private void loadProtocol() {
		titleText.setText("包车协议");
		rightText.setVisibility(View.GONE);

		webView = (WebView) this.findViewById(R.id.rent_webview);
		// JavaScript runs in the loaded agreement page.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				loadingLayout.setVisibility(View.VISIBLE);
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				loadingLayout.setVisibility(View.GONE);
			}
		});

		// The request runs on an io thread and reports on the main thread, and a submitting
		// message is shown when it is subscribed. A reply other than "0000", or an error, loads
		// nothing into the WebView.
		subscriptions
				.add(webApi.getAgreeInfo(MyRequestBody.create()).subscribeOn(Schedulers.io())
						.observeOn(AndroidSchedulers.mainThread())
						.doOnSubscribe(() -> showMessage(R.string.submiting))
						.subscribe(
								// onNext
								result -> {
									if ("0000".equals(result.getResultCode())) {
										loadingLayout.setVisibility(View.GONE);
										
										String xmlUrl = result.getObject();
										// A null object leaves the WebView empty.
										if (xmlUrl != null)
											webView.loadUrl(xmlUrl);
									}
								},
								// onError
								e -> {
								}));
	}
}
