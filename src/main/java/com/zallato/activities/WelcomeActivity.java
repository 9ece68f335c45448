/*
 * Sends every launch, whether a first start or a new intent to a running instance, on to
 * DynamicActivity with only the "context" extra copied (null when absent). It then finishes, so
 * this activity is never left on the back stack.
 */
package com.zallato.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The launcher: opens DynamicActivity on the screen named by the "context" extra, which a
 * notification gives, or on the app's own screen without it.
 */
public class WelcomeActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        openScreen(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        openScreen(intent);
    }

    private void openScreen(Intent intent) {
        Intent screenIntent = new Intent(this, DynamicActivity.class);
        screenIntent.putExtra("context", intent.getStringExtra("context"));
        startActivity(screenIntent);
        finish();
    }
}
