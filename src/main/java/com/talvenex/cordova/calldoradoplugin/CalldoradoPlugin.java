/*
 * A Cordova plugin that starts the Calldorado library with the host activity as soon as the plugin
 * is initialized. It starts it again when a permission request with code 100 returns with no
 * denied results. The location permission list, its denial message and the request code are public
 * constants for that request.
 */
package com.talvenex.cordova.calldoradoplugin;

import android.content.pm.PackageManager;

import com.calldorado.Calldorado;

import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONException;

public class CalldoradoPlugin extends CordovaPlugin {

    /*
     * Static Fields
     */
    private static final String LOGTAG = "CalldoradoPlugin";
    public static final String PERMISSION_DENIED_ERROR = "Location permissions have not been accepted.";
    public static final String[] PERMISSIONS = new String[]{
            android.Manifest.permission.ACCESS_FINE_LOCATION,
            android.Manifest.permission.ACCESS_COARSE_LOCATION
    };
    /**
     * onRequestPermissionResult compares against this code to decide whether to start Calldorado
     * again.
     */
    public static final int LOCATION_PERMISSION_REQUEST_CODE = 100;

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);

        Calldorado.startCalldorado(cordova.getActivity());
    }

    private void getLocationPermission() {
    }

    private void bootstrapPlugin() {
        Calldorado.startCalldorado(cordova.getActivity());
    }

    @Override
    public void onRequestPermissionResult(int requestCode, String[] permissions,
                                          int[] grantResults) throws JSONException {
        // A single denied entry ends the handler, so Calldorado restarts only when nothing was
        // denied; an empty grantResults array passes this check.
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                return;
            }
        }

        // Request codes other than the location code are ignored.
        switch (requestCode) {
            case LOCATION_PERMISSION_REQUEST_CODE:
                bootstrapPlugin();
                break;
        }
    }


}
