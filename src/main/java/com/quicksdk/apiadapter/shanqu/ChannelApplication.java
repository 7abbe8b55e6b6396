/*
 * An empty Application subclass that adds nothing to the platform's Application.
 */
package com.quicksdk.apiadapter.shanqu;

import android.app.Application;

public class ChannelApplication extends Application {

}
