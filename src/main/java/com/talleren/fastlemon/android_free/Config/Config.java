/*
 * Static app settings. The API version and the API server host come from kmgRpcGoAndJava__Gen, and
 * the app version name comes from the package manager. The server host is used to build the
 * feedback and image-upload URLs.
 */
package com.talleren.fastlemon.android_free.Config;

import Rpc.Rpc;

import weldaNor.SnailAarMain.SnailAar.kmgRpcGoAndJava__Gen;

import android.content.pm.PackageInfo;

import com.kmgAndroid.kmgContext;

public class Config {


    public static final boolean Debug = false;

    public static float scale = 1.0f;
    /**
     * The double from the generated binding is truncated toward zero, so 8.9 becomes 8.
     */
    public static int GetApiVersion(){
        double version = kmgRpcGoAndJava__Gen.GetCurrentVersion();
        return (int) version;
    }
    /**
     * Returns "1.0" when the package lookup throws.
     */
    public static String GetVersionCode(){
        String versionName = "1.0";
        try {
            PackageInfo pkg = kmgContext.GetAppContext().getPackageManager().getPackageInfo(kmgContext.GetAppContext().getPackageName(), 0);
            versionName = pkg.versionName;
        } catch (Exception e) {
        }
        return versionName;
    }
    public static String GetApiServer() {
        // Reads the "ApiAddrList" entry through a cached lookup in the generated binding.
        return kmgRpcGoAndJava__Gen.HviDnsLookupPartKeyFromCache("ApiAddrList");
    }

    /**
     * Requires a cached user record, because its Id is read without a null check.
     */
    public static String GetFeedbackPageUrl() {
        Rpc.FrontUserInfo frontUserInfo = ApplicationInit.GetFrontUserInfo();
        return String.format("https://%s/client/?n=fastCat.fcVpnAccount.ClientWebApi.FrontFeedbackOneUserPage&UserId=%s",
                Config.GetApiServer(),frontUserInfo.Id);
    }

    public static String GetImageUploadUrl() {
        return String.format("https://%s/cms/?n=FastCms.Ueditor.UeditorInterface&action=uploadimage",
                Config.GetApiServer());
    }
}
