/*
 * Checks how the account stored in kmgKvdb is recovered, and how the ApplicationInit helpers
 * derive query strings, the request context and the device id. The recovery test goes through its
 * cases in order: a wrong sk, an unknown id and a cleared record each must yield a freshly
 * registered account. A client key the server rejects must register nothing and keep the stored
 * account.
 */
package com.talleren.fastlemon.android_free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import Rpc.Rpc;

import android.provider.Settings;

import com.kmgAndroid.kmgKvdb;
import com.talleren.fastlemon.android_free.Config.ApplicationInit;

import java.util.Date;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Job 10, account recovery, and job 14, the account helpers. */
public class AccountTest extends AppRun {
    @Test
    public void unknownAccountOrWrongPasswordRegistersAgain() throws Exception {
        home();
        Rpc.FrontUserInfo info = ApplicationInit.GetFrontUserInfo();
        String first = info.Id;
        // The wrong sk must lead to a new account tied to the same device id.
        info.Sk = "wrong";
        ApplicationInit.SaveFrontUserInfo(info);
        String second = ApplicationInit.ReloadFrontUserInfo().Id;
        assertNotEquals(first, second);
        assertEquals(second, accountId());
        assertEquals(ApplicationInit.GetDeviceId(), server.deviceId(second));

        info = ApplicationInit.GetFrontUserInfo();
        info.Id = "nobody";
        ApplicationInit.SaveFrontUserInfo(info);
        String third = ApplicationInit.ReloadFrontUserInfo().Id;
        assertNotEquals(second, third);
        assertEquals(third, accountId());

        kmgKvdb.Set("FrontUserInfo", null);
        String fourth = ApplicationInit.MustGetFrontUserInfo().Id;
        assertNotEquals(third, fourth);
        assertEquals(fourth, accountId());

        // With a rejected key, reload answers null and leaves the stored account alone. After
        // clearing it, MustGetFrontUserInfo also answers null.
        Rpc.ConfigDefaultClient("https://" + server.address() + "/ClientApi", "another key");
        assertNull(ApplicationInit.ReloadFrontUserInfo());
        assertEquals(fourth, accountId());
        kmgKvdb.Set("FrontUserInfo", null);
        assertNull(ApplicationInit.MustGetFrontUserInfo());
    }

    @Test
    public void accountHelpers() throws Exception {
        // "a1" becomes "Androida1". Changing ANDROID_ID to "b2" afterwards still gives
        // "Androida1", so the first device id read is kept.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1");
        assertEquals("", ApplicationInit.UserIdSkString());
        assertNull(ApplicationInit.GetClientRequestContext().Id);
        assertEquals("Androida1", ApplicationInit.GetDeviceId());
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "b2");
        assertEquals("Androida1", ApplicationInit.GetDeviceId());

        home();
        Rpc.FrontUserInfo info = ApplicationInit.GetFrontUserInfo();
        assertEquals("&id=" + info.Id + "&sk=" + info.Sk, ApplicationInit.UserIdSkString());
        assertEquals("&UserId=" + info.Id + "&sk=" + info.Sk, ApplicationInit.SystemBtnUserIdSkString());
        Rpc.ClientRequestContext context = ApplicationInit.GetClientRequestContext();
        assertEquals(info.Id, context.Id);
        assertEquals(info.Sk, context.Sk);
        assertEquals(8, context.Version);
        assertEquals("Androida1", context.SimpleDeviceId);

        Date before = new Date();
        ApplicationInit.SaveFrontUserInfo(info);
        // A save time in the same millisecond as before passes; only an earlier time fails.
        assertFalse(ApplicationInit.GetLastFrontUserInfoSaveTime().before(before));
    }
}
