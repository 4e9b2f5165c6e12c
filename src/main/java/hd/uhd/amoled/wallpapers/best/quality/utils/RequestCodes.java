package hd.uhd.amoled.wallpapers.best.quality.utils;

/**
 * Distinct codes let the settings and permission results be told apart in result callbacks.
 */
public class RequestCodes {
    public static final Integer settingsRequestCode = 105;
    public static final Integer permissionRequestCode = 101;
}
