/*
 * Checks and requests storage permissions according to the running API level, and opens a URL.
 * Below Android 6.0 (M), permissions count as granted and nothing is requested. From Android 10
 * (Q) on, only read access is checked, while older versions need both read and write. openUrl
 * prefers a Chrome Custom Tab when Chrome's major version is above 45, and otherwise, or on any
 * failure along that path, starts a plain ACTION_VIEW intent.
 */
package hd.uhd.amoled.wallpapers.best.quality.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.app.ActivityCompat;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtils
{
    public static void requestStoragePermission(Activity activity, int RequestCode) {
        // Below M the method does nothing, since there is no runtime permission request there.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            Log.d("AMOLEDLOG", "askStoragePermission: It is " + android.os.Build.VERSION.SDK_INT);
            List<String> permissionsNeeded = new ArrayList<>();

            // On Q and above read access is added even when already granted, so a request is
            // always issued on those versions.
            if (activity.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q)
                permissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE);

            // Write access is requested only below Q, and only when missing.
            if ((
                    android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.Q && (activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) != PackageManager.PERMISSION_GRANTED))
                permissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);



            // An empty list means everything is granted and no dialog is shown; the result arrives
            // in the activity's callback under RequestCode.
            if(permissionsNeeded.size() > 0)
            ActivityCompat.requestPermissions(activity,permissionsNeeded.toArray(new String[permissionsNeeded.size()]),RequestCode);
        }
    }
    /**
     * Mirrors the request rules: true below M, read only from Q on, read and write together from M
     * up to but not including Q.
     */
    public static Boolean hasStoragePermission(Activity activity)
    {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M)
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q)
                return activity.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
            else
                return (activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) == PackageManager.PERMISSION_GRANTED &&
                        (activity.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) == PackageManager.PERMISSION_GRANTED;
        else
            return true;
    }
    /**
     * Same checks as the Activity overload, for callers that hold only a Context.
     */
    public static Boolean hasStoragePermission(Context context)
    {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M)
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q)
                return context.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
            else
                return (context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) == PackageManager.PERMISSION_GRANTED &&
                        (context.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) == PackageManager.PERMISSION_GRANTED;
        else
            return true;
    }
    public static void openUrl(Context context, Uri uri)
    {
        PackageInfo info =null;

        try{
            // If Chrome is not installed, the exception leaves info null and the final branch
            // opens the plain view intent.
            info = context.getPackageManager().getPackageInfo("com.android.chrome", 0);
        }catch(PackageManager.NameNotFoundException e){

        }
        if(info != null)
        {
            try
            {
                // The major version is the text before the first dot, so "46.0.2490" gives 46 and
                // opens a Custom Tab. A name without a dot makes indexOf return -1, substring
                // throws, and the catch below takes over.
                int version = info.versionName.indexOf(".");
                version = Integer.parseInt(info.versionName.substring(0,version));

                if(version > 45)
                {
                    CustomTabsIntent customTabs = new CustomTabsIntent.Builder().build();
                    customTabs.intent.setData(uri);
                    // Of the activities that can handle the Custom Tabs intent, the intent is
                    // pinned to Chrome only when Chrome is among them; otherwise the system picks
                    // the handler.
                    List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(customTabs.intent, PackageManager.MATCH_DEFAULT_ONLY);
                    for(ResolveInfo ai:list)
                    {
                        if(TextUtils.equals(ai.activityInfo.packageName, "com.android.chrome"))
                        {
                            customTabs.intent.setPackage("com.android.chrome");
                        }
                    }
                    customTabs.launchUrl(context,uri);
                }
                else
                {
                    Intent viewIntent =
                            new Intent("android.intent.action.VIEW",
                                    uri);
                    context.startActivity(viewIntent);
                }
            }catch (Exception e)
            {
                // Any exception from the version parse or the Custom Tab launch falls back to a
                // plain ACTION_VIEW intent.
                Intent viewIntent =
                                new Intent("android.intent.action.VIEW",
                                        uri);
                context.startActivity(viewIntent);
            }
        }
        else
        {
            Intent viewIntent =
                    new Intent("android.intent.action.VIEW",
                            uri);
            context.startActivity(viewIntent);
        }
    }
}
