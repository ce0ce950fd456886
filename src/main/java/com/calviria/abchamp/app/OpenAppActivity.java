/*
 * Entry activity that reads a table code from the launching link's encoded query, stores it in
 * HomeActivity.NEXT_TABLE_CODE as "USER-" plus the trimmed query, and then always opens
 * SplashActivity and closes itself. For example, the query "T12 " becomes "USER-T12".
 */
package com.calviria.abchamp.app;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.calviria.abchamp.app.action.util.ViewHelper;
import com.calviria.abchamp.app.view.HomeActivity;

public class OpenAppActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open);
        /* Full screen */
        ViewHelper.fullScreenCall(this);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Without link data, or with no query, the chain throws; the catch logs the message and
        // the finally block still hands over to SplashActivity.
        try {
            // table code
            HomeActivity.NEXT_TABLE_CODE = "USER-" + getIntent().getData().getEncodedQuery().trim();
        } catch (Exception e) {
            Log.e(OpenAppActivity.class.getName(), "" + e.getMessage());
        } finally {
            startActivity(new Intent(this, SplashActivity.class));
            // Finishing keeps this screen out of the back stack, so Back from the splash does not
            // return here.
            finish();
        }
    }
}
