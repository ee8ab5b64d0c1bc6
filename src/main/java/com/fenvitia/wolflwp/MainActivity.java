/*
 * Launches the Cordova web app: the activity passes start-up to CordovaActivity, then loads the
 * configured launchUrl.
 */
package com.fenvitia.wolflwp;

import android.os.Bundle;

import org.apache.cordova.CordovaActivity;

public class MainActivity extends CordovaActivity
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Start Cordova, etc.
        loadUrl(launchUrl);
    }

}
