/*
 * Receives broadcasts through onReceive, which returns at once without reading the context or
 * intent, so each delivered broadcast causes no work here.
 */
package hd.uhd.amoled.wallpapers.best.quality.broadcastReceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class Notification_Receiver extends BroadcastReceiver {
    List<String> categories = new ArrayList<>();

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
