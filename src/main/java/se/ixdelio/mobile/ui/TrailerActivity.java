/*
 * Opens with a key: launch stores it under the extra "trailer", and onCreate reads it back, turns
 * it into a page address with trailerUrl and loads that page in the layout's web view.
 */
package se.ixdelio.mobile.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import dp.ws.popcorntime.R;

/**
 * Plays a title's trailer in a web view: the key is the trailer's video id or its full url.
 */
public final class TrailerActivity extends BaseLocalizedActivity {

    public static void launch(Context context, String key) {
        context.startActivity(new Intent(context, TrailerActivity.class).putExtra("trailer", key));
    }

    /**
     * Any key starting with "http" is used as it is; any other is taken as a video id, so "abc"
     * becomes the embed address ending in "/embed/abc?autoplay=1".
     */
    static String trailerUrl(String key) {
        return key.startsWith("http") ? key : "https://www.youtube.com/embed/" + key + "?autoplay=1";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_trailer);
        String key = getIntent().getStringExtra("trailer");
        // Without the extra there is nothing to load, so the screen closes at once.
        if (key == null) {
            finish();
            return;
        }
        WebView view = findViewById(R.id.trailer_view);
        view.getSettings().setJavaScriptEnabled(true);
        view.loadUrl(trailerUrl(key));
    }
}
