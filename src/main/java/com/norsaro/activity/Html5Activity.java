/*
 * Shows a web page whose address comes from the intent extra "URL", with an optional "title" extra
 * for the heading. JavaScript is on, zoom is off, passwords and form data are not saved, and the
 * page is loaded once the web view has been laid out.
 */
package com.norsaro.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;

import com.norsaro.util.StringUtils;
import com.norsaro.wedgets.ProgressWebView;
import com.lanlelio.ticket.R;

@SuppressLint("SetJavaScriptEnabled") 
public class Html5Activity extends BaseActivity{

	private String url;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try{
		    setContentView(R.layout.activity_webview);
		    bindTitleViews();
		    rightLayout.setVisibility(View.GONE);
		    Intent intent = getIntent();
			url = intent.getStringExtra("URL");
			String title = intent.getStringExtra("title");
            if (!StringUtils.isEmpty(title)) {
            	titleText.setText(title);
			}
			initWebView();
		}
		catch(Exception ex)
		{
		}
		
	}
	
	private void initWebView() {
    	ProgressWebView webView = (ProgressWebView) findViewById(R.id.webview);
    	//首先要开启JavaScript支持
    	WebSettings webSettings = webView.getSettings();
    	webSettings.setSavePassword(false);
    	webSettings.setSaveFormData(false);
    	webSettings.setJavaScriptEnabled(true);
    	//不支持缩放
    	webSettings.setSupportZoom(false);
    	// Posting puts loadUrl on the view's queue, so it runs after onCreate returns; the url
    	// field is read at that point.
    	webView.post( new Runnable(){      
    	    @Override
    	    public void run() {    	    	
    	    	webView.loadUrl(url);
    	    }      
    	});
	}

}
