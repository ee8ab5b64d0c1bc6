/*
 * Builds MainActivity from the package's launcher intent rather than a bare one, and prints the
 * URL its web view with id 100 last loaded.
 */
package com.fenvitia.wolflwp;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app under Robolectric, the Android host here, as the launcher does, and prints the
 * URL that the web view loaded: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.fenvitia.wolflwp");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        // Nothing is asserted, so the run fails only if startup throws; the printed line is for a
        // person to read.
        System.out.println("Loaded " + shadowOf((WebView) activity.findViewById(100)).getLastLoadedUrl());
    }
}
