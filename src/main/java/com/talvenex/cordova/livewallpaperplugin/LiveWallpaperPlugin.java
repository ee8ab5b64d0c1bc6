/*
 * A Cordova plugin with one action, setLiveWallpaper, which opens the system live-wallpaper
 * preview for this app's LiveWallpaperService. The JavaScript callback succeeds as soon as the
 * preview screen is launched.
 */
package com.talvenex.cordova.livewallpaperplugin;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.util.Log;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class LiveWallpaperPlugin extends CordovaPlugin {

    private static final String LOGTAG = "LiveWallpaperPlugin";

    /**
     * Passed to startActivityForResult; no result handler in this class reads it.
     */
    private static final int REQUEST_CODE = 0;

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {

        boolean validAction = false;
        if ("setLiveWallpaper".equals(action)) {
            setLiveWallpaper();
            // Success is reported right after the preview activity is started, before the user
            // applies or cancels the wallpaper.
            callbackContext.success("RETURNING FROM JAVA PART");
            validAction = true;
        }

        // Returning false for an unknown action lets Cordova report it to JavaScript as an invalid
        // action.
        return validAction;
    }

    private void setLiveWallpaper() {
        Log.e(LOGTAG, "setLiveWallpaper");

        // The package comes from the running app, and the class name comes from the plugin's
        // service, so the component names the service as packaged inside this app.
        String packageName = cordova.getActivity().getPackageName();
        String className=LiveWallpaperService.class.getCanonicalName();

        Log.e(LOGTAG, "package & class Name");
        Log.e(LOGTAG, packageName);
        Log.e(LOGTAG, className);
        ComponentName componentName = new ComponentName(packageName, className);
        // This intent opens the preview for the named wallpaper component, not the general
        // wallpaper chooser.
        Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
        intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,componentName);

        cordova.startActivityForResult(this, intent, REQUEST_CODE);
    }
}
