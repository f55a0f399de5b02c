/*
 * Stand-in for com.baidu.crabsdk.CrabSDK, a crash-reporting SDK this build cannot get. A plain
 * replacement written from the app's one call, not the original library: init only logs; nothing
 * is collected, stored or sent.
 */
package com.baidu.crabsdk;

import android.content.Context;
import android.util.Log;

public class CrabSDK {

    private CrabSDK() {
    }

    public static void init(Context context, String appKey) {
        Log.i("CrabSDK", "crash reporting stand-in: nothing is reported");
    }
}
