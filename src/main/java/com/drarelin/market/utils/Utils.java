/*
 * Static Android helpers that read version codes from installed packages or APK files, check that
 * an APK file parses, check for an active connected network, and start the system installer for a
 * local APK. The version and APK checks report failure as -1 or false rather than throwing
 * exceptions.
 */
package com.drarelin.market.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import java.io.File;

public class Utils
{
    private static final String TAG = "Utils";

    public static int getVerCodeFile(Context context, String filePath) {
        try
        {
            PackageManager pm = context.getPackageManager();
            PackageInfo packageInfo = pm.getPackageArchiveInfo(filePath, PackageManager.GET_ACTIVITIES);
            // getPackageArchiveInfo returns null for a file that does not parse; the resulting
            // NullPointerException is caught and gives -1.
            return packageInfo.versionCode;
        } catch (Exception e) {
            return -1;
        }
    }

    public static int getVerCode(Context context, String packageName)
    {
        try
        {
            // A package that is not installed throws NameNotFoundException, which gives -1.
            return context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
        }
        catch (Exception e)
        {
            return -1;
        }
    }

    public static boolean checkApkFOK(Context context, String apkPath)
    {
        Object obj = null;
        boolean bool = false;
        try
        {
            PackageManager packageManager = context.getPackageManager();
            obj = packageManager.getPackageArchiveInfo(apkPath,PackageManager.GET_ACTIVITIES);
            if (obj != null)
            {
                bool = true;
            }
            return bool;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean isNetAvailable(Context context) {
        boolean connected = false;
        ConnectivityManager connectMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectMgr == null) {
            return false;
        }
        NetworkInfo networkInfo = connectMgr.getActiveNetworkInfo();
        // No active network, or one that exists but is not connected, counts as unavailable.
        if (networkInfo != null && networkInfo.isConnected()) {
            connected = true;
        }
        return connected;
    }

    public static void installApkFile(Context context, String authority, String filePath) {
        if (!TextUtils.isEmpty(filePath)) {
            installApkFile(context, authority, new File(filePath));
        }
    }

    public static void installApkFile(Context context, String authority, File apkFile) {

        // Each bad input returns silently, so the caller gets no sign that the installer was not
        // started.
        if (apkFile == null) {
            return;
        }
        if (!apkFile.exists()) {
            return;
        }
        if (TextUtils.isEmpty(authority)) {
            return;
        }
        if (context == null) {
            return;
        }

        Intent intent = new Intent(Intent.ACTION_VIEW);

        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, authority, apkFile);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(apkFile);
        }
        // Needed when context is not an activity, such as an application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        context.startActivity(intent);
    }
}
