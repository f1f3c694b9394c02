// Stand-in for Facebook's AppEventsLogger (facebook-core), ad measurement that no registry here
// serves in a usable form: only the two calls the app makes, which log and send nothing.
package com.facebook.appevents;

import android.content.Context;
import android.util.Log;

public class AppEventsLogger {

    public static void activateApp(Context context) {
        Log.d("AppEventsLogger", "activateApp");
    }

    public static void deactivateApp(Context context) {
        Log.d("AppEventsLogger", "deactivateApp");
    }
}
