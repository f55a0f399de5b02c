/*
 * Follows the way the phone is held while the player is in front: when the device turns between
 * upright and sideways, the started activity is asked for portrait or landscape. isPortrait()
 * tells the current orientation of that activity.
 */
package com.selsatix.MediaPlayer;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.view.OrientationEventListener;

public class ScreenSwitchUtils {

    private final Context context;
    private final OrientationEventListener listener;
    private Activity activity;
    /** The way the device was last seen held; null until the first reading. */
    private Boolean heldUpright;

    private ScreenSwitchUtils(Context context) {
        this.context = context;
        listener = new OrientationEventListener(context) {
            @Override
            public void onOrientationChanged(int degrees) {
                if (degrees == ORIENTATION_UNKNOWN) {
                    return;
                }
                boolean upright;
                if (degrees > 315 || degrees < 45 || (degrees > 135 && degrees < 225)) {
                    upright = true;
                } else if ((degrees > 45 && degrees < 135) || (degrees > 225 && degrees < 315)) {
                    upright = false;
                } else {
                    return;
                }
                // Only a real turn of the device changes the orientation, so one chosen with the
                // full-screen button holds until the phone is turned.
                if (heldUpright != null && heldUpright != upright && activity != null) {
                    activity.setRequestedOrientation(upright ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                            : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
                heldUpright = upright;
            }
        };
    }

    public static ScreenSwitchUtils init(Context context) {
        return new ScreenSwitchUtils(context);
    }

    public void start(Activity activity) {
        this.activity = activity;
        heldUpright = null;
        listener.enable();
    }

    public void stop() {
        listener.disable();
        activity = null;
    }

    public boolean isPortrait() {
        Context current = activity != null ? activity : context;
        return current.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
    }
}
