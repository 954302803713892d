/*
 * Keeps the signed-in user record in kmgKvdb, saving a timestamp with it and notifying registered
 * listeners on every save. GetClientRequestContext builds the per-request context from that cached
 * record, the device locale and a persisted device id. ReloadFrontUserInfo fetches a fresh record
 * over RPC under a lock. When the error text matches one of two server messages, it falls back to
 * auto-registering this device. The helpers that follow read the cached record to build
 * query-string fragments and to compare version codes.
 */
package com.talleren.fastlemon.android_free.Config;

import Rpc.Rpc;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.util.Log;

import com.kmgAndroid.kmgContext;
import com.kmgAndroid.kmgKvdb;
import com.kmgAndroid.kmgLog;
import com.kmgAndroid.kmgTime;
import com.talleren.fastlemon.android_free.PageSplash;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class ApplicationInit {
    public interface FrontUserInfoChangeListener{
        void OnFrontUserInfoChange();
    }
    private static final String FrontUserInfoKvdbKey = "FrontUserInfo";
    private static final String FrontUserInfoSaveTimeKvdbKey = "FrontUserInfoSaveTime";
    /**
     * Listeners are called in the order they were added, on the thread that saves.
     */
    private static ArrayList<FrontUserInfoChangeListener> listenerList = new ArrayList<>();

    public static Rpc.FrontUserInfo GetFrontUserInfo(){
        return kmgKvdb.Get(FrontUserInfoKvdbKey, Rpc.FrontUserInfo.class);
    }
    /**
     * Returns null after starting the jump to the splash page, so callers must stop when they get
     * null.
     */
    public static Rpc.FrontUserInfo GetFrontUserInfoOrBackToSplash(Activity fromPage){
        Rpc.FrontUserInfo frontUserInfo = GetFrontUserInfo();
        if(frontUserInfo==null){
            PageSplash.JumpToSplashPage(fromPage);
            return null;
        }else{
            return frontUserInfo;
        }
    }

    /**
     * A null record is ignored completely: nothing is stored, the timestamp is not updated and no
     * listener is called.
     */
    public static void SaveFrontUserInfo(Rpc.FrontUserInfo frontUserInfo){
        if(frontUserInfo != null){
            kmgKvdb.Set(FrontUserInfoKvdbKey,frontUserInfo);
            kmgKvdb.Set(FrontUserInfoSaveTimeKvdbKey, kmgTime.Now());
            for (FrontUserInfoChangeListener listener :listenerList) {
                listener.OnFrontUserInfoChange();
            }
        }
    }

    public static Date GetLastFrontUserInfoSaveTime(){
        return kmgKvdb.Get(FrontUserInfoSaveTimeKvdbKey, Date.class);
    }

    static void AddFrontUserInfoChangeListener(FrontUserInfoChangeListener listener){
        listenerList.add(listener);
    }
    static void RemoveFrontUserInfoChangeListener(FrontUserInfoChangeListener listener){
        listenerList.remove(listener);
    }

    /**
     * The first call builds "Android" plus ANDROID_ID and stores it in the "DeviceId" preferences,
     * and later calls return the stored value. If ANDROID_ID is null, Java string concatenation
     * yields "Androidnull".
     */
    public static String GetDeviceId() {
        SharedPreferences sp = kmgContext.GetAppContext().getSharedPreferences("DeviceId",
                Activity.MODE_PRIVATE);
        String DeviceId;
        DeviceId = sp.getString("DeviceId", "");
        if(DeviceId.isEmpty()){
            String android_id = Settings.Secure.getString(kmgContext.GetAppContext().getContentResolver(),
                    Settings.Secure.ANDROID_ID);

            DeviceId = "Android" + android_id;
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("DeviceId", DeviceId);
            editor.apply();
        }
        return DeviceId;
    }

    /**
     * Id and Sk are set only when a record is cached. The locale, time zone, API version and
     * device id are always filled. Language is a display name such as "English", not a code.
     */
    public static Rpc.ClientRequestContext GetClientRequestContext() {
        Rpc.FrontUserInfo frontUserInfo = GetFrontUserInfo();
        Rpc.ClientRequestContext clientRequestContext = new Rpc.ClientRequestContext();
        if(frontUserInfo!=null) {
            clientRequestContext.Id = frontUserInfo.Id;
            clientRequestContext.Sk = frontUserInfo.Sk;
        }
        Calendar cal = Calendar.getInstance();
        TimeZone tz = cal.getTimeZone();
        clientRequestContext.Language = Locale.getDefault().getDisplayLanguage();
        clientRequestContext.CountryCode = Locale.getDefault().getCountry();
        clientRequestContext.TimeZoneName = tz.getDisplayName();
        clientRequestContext.Version = Config.GetApiVersion();
        clientRequestContext.SimpleDeviceId =  ApplicationInit.GetDeviceId();
        return clientRequestContext;
    }

    /**
     * Serializes reloads so two threads cannot run the fetch-then-register sequence at the same
     * time.
     */
    private static final Object locker = new Object();
    public static Rpc.FrontUserInfo ReloadFrontUserInfo(){
        synchronized (locker) {
            Rpc.FrontUserInfo frontUserInfo;
            try {
                frontUserInfo = Rpc.GetDefaultClient().GetFrontUserInfoV8(GetClientRequestContext());
                // A null reply returns null without saving, so the old cached record stays.
                if (frontUserInfo == null) {
                    return null;
                }
                SaveFrontUserInfo(frontUserInfo);
                return frontUserInfo;
            } catch (Exception e) {
                kmgLog.Log("error", "FcReloadFrontUserInfo.GetFrontUserInfoV8 fail", e.getMessage());
                e.printStackTrace();
                // unknown account or wrong password: register this device again
                if (e.getMessage() != null && (e.getMessage().contains("账号不存在") || e.getMessage().contains("密码错误"))){
                    try {
                        String DeviceId = ApplicationInit.GetDeviceId();
                        Rpc.ClientRequestContext clientRequestContext = new Rpc.ClientRequestContext();
                        clientRequestContext.Version = Config.GetApiVersion();
                        clientRequestContext.SimpleDeviceId =  ApplicationInit.GetDeviceId();
                        frontUserInfo = Rpc.GetDefaultClient().AutoRegisterV8(clientRequestContext, DeviceId);
                        if (frontUserInfo == null) {
                            return null;
                        }
                        SaveFrontUserInfo(frontUserInfo);
                        return frontUserInfo;
                    } catch (Exception e1) {
                        kmgLog.Log("error", "FcReloadFrontUserInfo.AutoRegisterV8 fail", e1.getMessage());
                        e1.printStackTrace();
                        return null;
                    }
                }
                // Any other failure, or an exception with no message, returns null without
                // retrying.
                return null;
            }
        }
    }
    /**
     * Uses the cache first and reloads only on a miss. It can still return null when the reload
     * fails.
     */
    public static Rpc.FrontUserInfo MustGetFrontUserInfo(){
        Rpc.FrontUserInfo frontUserInfo = ApplicationInit.GetFrontUserInfo();
        if(frontUserInfo == null){
            frontUserInfo = ApplicationInit.ReloadFrontUserInfo();
        }
        return frontUserInfo;
    }

    /**
     * Returns an empty string when no record is cached. Otherwise it returns a fragment like
     * "&Id=..&Sk=..&UserName=.." ready to append to a URL.
     */
    static String AccountInfo(){
        Rpc.FrontUserInfo frontUserInfo = ApplicationInit.GetFrontUserInfo();
        String accountInfo = "";
        if(frontUserInfo != null){
            String Id = frontUserInfo.Id;
            String Sk = frontUserInfo.Sk;
            String UserName = frontUserInfo.Username;
            accountInfo = "&Id=" + Id + "&Sk=" + Sk + "&UserName=" + UserName;
        }
        return accountInfo;
    }

    /**
     * Compares the server's AndroidVersionCode with the installed versionCode. If the package
     * lookup fails, the local code stays 0. A missing cached record throws inside the try, and the
     * method returns false.
     */
    static boolean HasNewVersionV1(Context context){
        boolean result = false;
        int LocalVersionCode = 0;
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
            LocalVersionCode = packageInfo.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        Rpc.FrontUserInfo frontUserInfo = ApplicationInit.GetFrontUserInfo();
        try {
            if(frontUserInfo.AndroidVersionCode != null && frontUserInfo.AndroidVersionCode > LocalVersionCode )
                result = true;
        } catch (Exception e) {
            e.printStackTrace();
            // some npe
        }
        return result;
    }

    /**
     * Compares against the API version from Config instead of the package versionCode, and checks
     * for null explicitly.
     */
    static boolean HasNewVersionV2(Context context){
        int LocalVersionCode = Config.GetApiVersion();
        Rpc.FrontUserInfo frontUserInfo = ApplicationInit.GetFrontUserInfo();
        boolean result = false;
        if(frontUserInfo !=null && frontUserInfo.AndroidVersionCode != null && frontUserInfo.AndroidVersionCode > LocalVersionCode)
            result = true;
        return result;
    }

    /**
     * File.delete returns false without throwing when the file is absent, so the catch only sees
     * exceptions from building or deleting the path.
     */
    public static void DeleteShareImageCache(Context context){
        try {
            File file=new File("/sdcard/ShareSDK/"+context.getPackageName()+"/cache/images/qrcode.png");
            file.delete();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("err", e.toString());
        }
    }

    public static String UserIdSkString(){
        String UserIdSkString = "";
        Rpc.FrontUserInfo frontUserInfo = ApplicationInit.GetFrontUserInfo();
        if(frontUserInfo != null ) {
            String UserId = frontUserInfo.Id;
            String Sk = frontUserInfo.Sk;
            UserIdSkString = "&id=" + UserId + "&sk=" + Sk;
        }

        return  UserIdSkString;
    }

    /**
     * Same as UserIdSkString except that the id key is "UserId" rather than "id".
     */
    public static String SystemBtnUserIdSkString(){
        String UserIdSkString = "";
        Rpc.FrontUserInfo frontUserInfo = ApplicationInit.GetFrontUserInfo();
        if(frontUserInfo != null ) {
            String UserId = frontUserInfo.Id;
            String Sk = frontUserInfo.Sk;
            UserIdSkString = "&UserId=" + UserId + "&sk=" + Sk;
        }

        return  UserIdSkString;
    }
}
