/*
 * Shows the terms link in a JavaScript-enabled web view, with a progress message opened before
 * loading and closed by the web view client when the page finishes. Both the home button and back
 * only finish the activity.
 */
package com.mivitra.taxi.client.feature.about;

import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.InjectView;

import com.mivitra.taxi.R;
import com.mivitra.taxi.client.core.app.PsgActivity;
import com.mivitra.taxi.client.core.util.Messages;

public class TermOfUseActivity extends PsgActivity {

    @InjectView(R.id.wvTermOfUse)
    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // webView must already be bound when super.onCreate returns, because it is used right
        // after.
        super.onCreate(savedInstanceState);
        // The client is set before any load so the finish callback is in place to close the
        // progress shown below.
        webView.setWebViewClient(new WebViewClient() {
            public void onPageFinished(WebView view, String url) {
                Messages.closeMessage();
            }
        });
        Messages.showProgress(this);
        webView.getSettings().setJavaScriptEnabled(true);
        if("Northwind".equals("Fabrikam")){
            webView.loadUrl("http://docs.google.com/gview?embedded=true&url=" + getString(R.string.link_term));
        }else{
            webView.loadUrl(getString(R.string.link_term));
        }
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.term_of_user_activity;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                // Items other than home are left to the base activity, and its result is returned.
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    public void onBackPressed() {
        // Finishes directly instead of calling super.
        finish();
    }
}
