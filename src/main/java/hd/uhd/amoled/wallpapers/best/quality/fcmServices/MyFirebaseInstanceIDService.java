/*
 * Receives Firebase Instance ID token refresh callbacks and fetches the current registration token
 * only to write it to the debug log; nothing else is done with it.
 */
package hd.uhd.amoled.wallpapers.best.quality.fcmServices;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {
    private static String logTag = "MyFirebaseInstanceID";

    @Override
    public void onTokenRefresh() {
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d(logTag, "New Token: " + refreshedToken);
    }
}
