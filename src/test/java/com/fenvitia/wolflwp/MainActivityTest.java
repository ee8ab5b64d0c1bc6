/*
 * Builds MainActivity through its full Robolectric lifecycle and checks what startup does. The web
 * view with id 100 loads the launch page from the app's local host, and that page in the assets
 * reaches the wallpaper plugin. The Calldorado start is handed the activity itself.
 */
package com.fenvitia.wolflwp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.InputStream;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startLoadsTheLaunchPageFromTheAssets() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        WebView webView = activity.findViewById(100);
        assertEquals("https://localhost/index.html", shadowOf(webView).getLastLoadedUrl());
        try (InputStream page = activity.getAssets().open("www/index.html")) {
            // The \A delimiter makes the whole page one token, so contains searches all of it.
            assertTrue(new Scanner(page).useDelimiter("\\A").next().contains("setLiveWallpaper"));
        }
    }

    @Test
    public void startStartsCalldoradoWithTheHostActivity() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertTrue(ShadowLog.getLogsForTag("Calldorado").stream()
                .anyMatch(log -> log.msg.endsWith(" with " + activity)));
    }
}
