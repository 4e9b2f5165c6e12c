package hd.uhd.amoled.wallpapers.best.quality.utils;

/**
 * Distinct codes let the settings and permission results be told apart in result callbacks.
 */
public class RequestCodes {
    public static final Integer settingsRequestCode = 105;
    public static final Integer permissionRequestCode = 101;
    // Eng_Notification_Receiver books its job under the settings code, so that is the job's id.
    public static final Integer NOTIFICATION_JOB_ID = settingsRequestCode;
}
