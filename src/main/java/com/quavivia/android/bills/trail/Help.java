/*
 * Shows the bundled help page from app assets in a zoomable WebView, with a loading dialog from
 * the start until the page finishes. The back key moves back through the WebView's history before
 * leaving the screen. The dialog is dismissed on destroy so it does not outlive the screen.
 */
package com.quavivia.android.bills.trail;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

public class Help extends Activity {
	
	ProgressDialog progressDialog;
	WebView webView;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        setContentView(R.layout.help);

    	TextView tv = (TextView) findViewById(R.id.title);
		Utils.setTitleFont(tv, this.getBaseContext());

		Button plusbutton = (Button)findViewById(R.id.recursive_icon);
		Button plusbutton2 = (Button)findViewById(R.id.add);
		plusbutton2.setVisibility(View.GONE);
		plusbutton.setVisibility(View.GONE);
		Button b = (Button) findViewById(R.id.style); 
		// The back button in the title bar is shown only when the preference enables it.
		if(Preferences.getIsShownBackButton(getBaseContext())){  
			b.setBackgroundResource(R.drawable.back);
			b.setVisibility(View.VISIBLE);
			b.setOnClickListener(new Button.OnClickListener(){
				public void onClick(View v) {
					Help.this.finish();
				}   
			});
		}
		else {
			b.setVisibility(View.GONE);
		}
		
		
        webView = (WebView) findViewById(R.id.content);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setScrollbarFadingEnabled(false);
        webView.setVerticalScrollBarEnabled(true);
        webView.setFocusable(false);
        
        // The dialog opens before loading starts and is cancelable, so the user can dismiss it
        // without waiting for the page.
        progressDialog=ProgressDialog.show(this, "", "Loading...", true);
        progressDialog.setCancelable(true);
        
        webView.setWebViewClient(new WebViewClient() {
		    @Override
		    public void onPageFinished(WebView view, String url) {
			// The isShowing check makes later page-finished calls harmless once the dialog has
			// already closed.
			if(progressDialog!=null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		    }
		});

		webView.loadUrl("file:///android_asset/help.html");
    }
	
	@Override
	protected void onDestroy() {
		// A screen closed while the page still loads takes its dialog down with it.
		if (progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();
		super.onDestroy();
	}

	/**
	 * While loading, back closes the dialog and finishes the screen; the history check below still
	 * runs afterwards.
	 */
	public void onBackPressed() {
		if (progressDialog!=null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			finish();
		}
		
	    // With history available, back returns to the previous help page instead of closing the
	    // screen.
	    if (webView.canGoBack()) {
	    	webView.goBack();
	    } else {
	    	super.onBackPressed();
	    }
	}
}
