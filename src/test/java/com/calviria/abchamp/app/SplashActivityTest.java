package com.calviria.abchamp.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import com.calviria.abchamp.app.view.HomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SplashActivityTest {

    @Before
    public void standIn() throws Exception {
        StandIn.start();
    }

    /** The start: the launcher shows the login screen; a PNG of it is written to target/screens. */
    @Test
    public void start() throws Exception {
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertNotNull(activity.findViewById(R.id.lottie1));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.loginButtonView).getVisibility());
        screenshot(activity, "login");
    }

    /** Guest login reaches the lobby with the stand-in's user. */
    @Test
    public void guestLogin() throws Exception {
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        activity.findViewById(R.id.guestLoginButton).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.loginButtonView).getVisibility());
        activity.findViewById(R.id.guestLogin).performClick();
        Intent next = StandIn.waitForStart(activity, HomeActivity.class);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        screenshot(home, "home");
    }

    static void screenshot(android.app.Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        new File("target/screens").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/screens/" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
