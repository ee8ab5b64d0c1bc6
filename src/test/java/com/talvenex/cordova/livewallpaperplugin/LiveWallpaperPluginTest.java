/*
 * Calls LiveWallpaperPlugin through the activity's Cordova plugin manager, as the page would. Each
 * test then checks both the activity the plugin starts for result and the callback script sent
 * back to the web view. The known action opens the system live wallpaper preview aimed at this
 * app's LiveWallpaperService and succeeds. Any other action starts nothing and fails with a
 * message.
 */
package com.talvenex.cordova.livewallpaperplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.webkit.WebView;

import com.fenvitia.wolflwp.MainActivity;

import org.apache.cordova.CordovaWebView;
import org.apache.cordova.NativeToJsMessageQueue;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LiveWallpaperPluginTest {

    private final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    private final CordovaWebView appView = ReflectionHelpers.getField(activity, "appView");

    /** Sets the eval bridge, as the page's cordova.js does, and gives the last JavaScript sent. */
    private String sentToJs(String action) {
        // Cordova drops replies while no bridge mode is set, so without this the web view would
        // get no script to record.
        ReflectionHelpers.<NativeToJsMessageQueue>getField(appView.getEngine(), "nativeToJsMessageQueue").setBridgeMode(3);
        // The callback id cb1 and the empty argument list come back in the asserted script, which
        // names cb1.
        appView.getPluginManager().exec("LiveWallpaperPlugin", action, "cb1", "[]");
        return shadowOf((WebView) activity.findViewById(100)).getLastEvaluatedJavascript();
    }

    @Test
    public void setLiveWallpaperOpensThePreviewOnThisService() {
        String js = sentToJs("setLiveWallpaper");

        Intent preview = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, preview.getAction());
        assertEquals(new ComponentName("com.fenvitia.wolflwp", LiveWallpaperService.class.getName()),
                preview.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
        assertEquals("cordova.callbackFromNative('cb1',true,1,[\"RETURNING FROM JAVA PART\"],false);", js);
    }

    @Test
    public void anUnknownActionStartsNothingAndFails() {
        String js = sentToJs("setWallpaper");

        // Null means nothing at all was started for result.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertEquals("cordova.callbackFromNative('cb1',false,7,[\"Invalid action\"],false);", js);
    }
}
