package com.zenroro.lukin.lg2;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.zenroro.lukin.lg2.Utils.Base;

/**
 * Shows the payment page that the result server answered to Stage3Activity.
 */
public class PayActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);
        WebView page = findViewById(R.id.paypage);
        page.loadDataWithBaseURL(null, Base.html, "text/html", "UTF-8", null);
    }
}
