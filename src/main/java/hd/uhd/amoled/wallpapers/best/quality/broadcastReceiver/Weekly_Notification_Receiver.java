/*
 * Receives broadcasts whose onReceive body is empty: the context and intent go unread, and each
 * delivery returns without doing anything.
 */
package hd.uhd.amoled.wallpapers.best.quality.broadcastReceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class Weekly_Notification_Receiver extends BroadcastReceiver {
    List<String> hot = new ArrayList<>();

   @Override
   public void onReceive(Context context, Intent intent) {

   }
}
