// Stand-in for the JPush SDK's JPushInterface (no registry serves the SDK): the push service is not rebuilt.
// The calls are only written to the log under the tag "JPush"; nothing is sent or received.
package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

import java.util.Set;

public class JPushInterface {

    private static final String TAG = "JPush";

    public static void setDebugMode(boolean debugMode) {
        Log.i(TAG, "setDebugMode " + debugMode);
    }

    public static void init(Context context) {
        Log.i(TAG, "init " + context.getPackageName());
    }

    public static void addTags(Context context, int sequence, Set<String> tags) {
        Log.i(TAG, "addTags " + sequence + " " + tags);
    }
}
