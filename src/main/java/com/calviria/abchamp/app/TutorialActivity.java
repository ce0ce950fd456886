/*
 * Shows the tutorial layout full screen with the screen kept on. SplashActivity opens it through
 * goTutorial and finishes itself right after.
 */
package com.calviria.abchamp.app;

import android.os.Bundle;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.calviria.abchamp.app.action.util.ViewHelper;

public class TutorialActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial);
        /* Full screen */
        ViewHelper.fullScreenCall(this);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
}
