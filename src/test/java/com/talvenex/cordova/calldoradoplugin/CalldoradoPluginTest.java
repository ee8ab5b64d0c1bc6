/*
 * Drives CalldoradoPlugin's permission answer through Cordova and checks the lines Calldorado
 * logs. Only a full grant under the plugin's location request code starts Calldorado, and then
 * only once, with the host activity as context. Each test gets a freshly set up activity. The
 * plugin is the instance Cordova registered under its service name in that activity's web view.
 */
package com.talvenex.cordova.calldoradoplugin;

import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.fenvitia.wolflwp.MainActivity;

import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class CalldoradoPluginTest {

    private final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    private final CordovaPlugin plugin = ReflectionHelpers.<CordovaWebView>getField(activity, "appView")
            .getPluginManager().getPlugin("CalldoradoPlugin");

    /** Requests the location permissions through Cordova and answers them as Android would. */
    private void answer(int requestCode, int... grantResults) throws Exception {
        plugin.cordova.requestPermissions(plugin, requestCode, CalldoradoPlugin.PERMISSIONS);
        // The code the activity recorded is passed back rather than requestCode, so Cordova maps
        // it back to the plugin and its own code as on a device.
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode,
                CalldoradoPlugin.PERMISSIONS, grantResults);
    }

    @Test
    public void onlyAllGrantedUnderTheLocationCodeStartsCalldorado() throws Exception {
        // Setting up the activity already logs one Calldorado start, so the log is cleared first.
        ShadowLog.clear();
        answer(CalldoradoPlugin.LOCATION_PERMISSION_REQUEST_CODE, PERMISSION_GRANTED, PERMISSION_DENIED);
        answer(CalldoradoPlugin.LOCATION_PERMISSION_REQUEST_CODE + 1, PERMISSION_GRANTED, PERMISSION_GRANTED);
        assertTrue(ShadowLog.getLogsForTag("Calldorado").isEmpty());

        answer(CalldoradoPlugin.LOCATION_PERMISSION_REQUEST_CODE, PERMISSION_GRANTED, PERMISSION_GRANTED);
        assertEquals(1, ShadowLog.getLogsForTag("Calldorado").size());
        assertTrue(ShadowLog.getLogsForTag("Calldorado").get(0).msg.endsWith(" with " + activity));
    }
}
