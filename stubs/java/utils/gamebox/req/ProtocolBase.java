/*
 * Stand-in for the distribution platform's request hook (utils.gamebox.req.ProtocolBase), which
 * no package registry serves. The platform is not here: it only logs the call.
 */
package utils.gamebox.req;

import android.app.Activity;
import android.util.Log;

public class ProtocolBase {
    public static void postRequest(Activity activity) {
        Log.i("platform", "ProtocolBase.postRequest " + activity.getClass().getName());
    }
}
