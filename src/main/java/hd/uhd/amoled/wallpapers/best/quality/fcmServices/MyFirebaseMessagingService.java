/*
 * Empty subclass of the Firebase messaging service that overrides nothing.
 */
package hd.uhd.amoled.wallpapers.best.quality.fcmServices;

import com.google.firebase.messaging.FirebaseMessagingService;

public class MyFirebaseMessagingService extends FirebaseMessagingService
{

}
