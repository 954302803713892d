/*
 * Exercises the account page, the about page, the feedback page, the home screen's unread badge
 * and its reload thread, against the AppRun server. Helpers read a row's text, take the next
 * started activity, make the shadow package manager resolve a URL, and fetch a URL directly over
 * Java networking. Gallery serves a temporary image file as the picked picture. For URIs under
 * /cloud/ its _data column is null, which leaves openFile as the provider's only way to the bytes.
 * Tests that destroy the feedback page mid-send use their own ActivityController, then wait on the
 * home screen for the toast.
 */
package com.talleren.fastlemon.android_free;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import appstart.AppStart;

import com.talleren.fastlemon.android_free.Config.ApplicationInit;
import com.talleren.fastlemon.android_free.Config.Config;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Jobs 6 to 9: the account page, about, feedback and the unread badge, and the home closed. */
public class PagesTest extends AppRun {
    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Each call removes the activity it returns from the shadow's queue, so successive calls give
     * successive starts; it answers null when none are left.
     */
    static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Without a registration no activity resolves a VIEW intent for the URL; other.app is
     * registered only so that one does.
     */
    static void resolves(String url) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "other.app";
        info.activityInfo.name = "other.app.Main";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), info);
    }

    /**
     * Fetches the URL outside the app, so the page is read the same way a browser would read it.
     */
    static String fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void accountPageOpensFeedbackAboutAndRating() throws Exception {
        MainActivity home = home();
        // The reply is added and the account reloaded before the account page opens, so the
        // Feedback row must show the new badge.
        server.reply(accountId(), "Hello from support");
        ApplicationInit.ReloadFrontUserInfo();
        home.findViewById(R.id.button_more_wrap).performClick();
        MoreActivity more = (MoreActivity) AppStart.follow(home, "MoreActivity", 5000);
        RecyclerView list = more.findViewById(R.id.listView);
        // The rows are filled in after the page opens, so the test waits until all three exist.
        waitFor(more, () -> list.getChildCount() == 3);
        View feedback = list.getChildAt(0), about = list.getChildAt(1), rate = list.getChildAt(2);
        assertEquals("Feedback", text(feedback, R.id.cell_title));
        assertEquals(View.VISIBLE, feedback.findViewById(R.id.cell_new).getVisibility());
        assertEquals("About", text(about, R.id.cell_title));
        assertEquals("Ver 1.0.0", text(about, R.id.cell_version));
        assertEquals(View.GONE, about.findViewById(R.id.cell_new).getVisibility());
        assertEquals("Rate Us", text(rate, R.id.cell_title));

        feedback.performClick();
        assertEquals(PageFeedback.class.getName(), nextStarted().getComponent().getClassName());
        about.performClick();
        AboutActivity aboutPage = (AboutActivity) AppStart.start(nextStarted());
        assertEquals("About", ((TextView) aboutPage.findViewById(R.id.navigation_title)).getText().toString());
        assertEquals("FastLemon Ver 1.0.0", ((TextView) aboutPage.findViewById(R.id.version)).getText().toString());

        // The three taps depend on registrations building up. With nothing resolving there is a
        // toast; with only the web URL resolving that URL opens; once the market URL also resolves
        // it opens instead.
        rate.performClick();
        assertEquals("Sorry, you don't have Google Play.", ShadowToast.getTextOfLatestToast());
        String web = "https://play.google.com/store/apps/details?id=" + more.getPackageName();
        resolves(web);
        rate.performClick();
        assertEquals(web, nextStarted().getDataString());
        resolves("market://details?id=" + more.getPackageName());
        rate.performClick();
        assertEquals("market://details?id=" + more.getPackageName(), nextStarted().getDataString());
    }

    /** The gallery: answers the file of any picked image; one under /cloud/ has no file path. */
    public static class Gallery extends ContentProvider {
        /**
         * Static because Robolectric creates the provider instance itself. It must be set before
         * setupContentProvider and before the pick result arrives.
         */
        static File picture;

        public boolean onCreate() {
            return true;
        }

        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"_data"});
            // One row whose _data column holds the file path, or null for URIs under /cloud/.
            cursor.addRow(new Object[]{uri.getPath().startsWith("/cloud/") ? null : picture.getPath()});
            return cursor;
        }

        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            return ParcelFileDescriptor.open(picture, ParcelFileDescriptor.MODE_READ_ONLY);
        }

        public String getType(Uri uri) {
            return "image/png";
        }

        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void feedbackShowsTheConversationAndSendsTextAndPicture() throws Exception {
        home();
        String id = accountId();
        server.reply(id, "How can we help?");
        PageFeedback page = (PageFeedback) AppStart.start(new Intent(RuntimeEnvironment.getApplication(), PageFeedback.class));
        String url = shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl();
        assertEquals(Config.GetFeedbackPageUrl(), url);
        // The page URL must point at the test server and end with this account's id.
        assertTrue(url, url.startsWith("https://" + server.address() + "/") && url.endsWith("UserId=" + id));
        assertTrue(fetch(url).contains("How can we help?"));

        page.findViewById(R.id.sendButton).performClick();
        // An empty message shows a toast and is not sent.
        assertEquals("Please input some content.", ShadowToast.getTextOfLatestToast());
        EditText input = page.findViewById(R.id.input_message);
        input.setText("The VPN is slow");
        page.findViewById(R.id.sendButton).performClick();
        waitFor(page, () -> "Send success.".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(server.conversation(id).contains("user: The VPN is slow"));
        // The input is emptied once the send succeeds.
        assertEquals("", input.getText().toString());

        String permission = Manifest.permission.READ_EXTERNAL_STORAGE;
        // Without READ_EXTERNAL_STORAGE granted, SendPicture requests it with code 123. A denial
        // shows a toast, and a grant opens an ACTION_PICK chooser.
        page.SendPicture(null);
        assertEquals(permission, shadowOf(page).getLastRequestedPermission().requestedPermissions[0]);
        page.onRequestPermissionsResult(123, new String[]{permission}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Can not send without the Permission.", ShadowToast.getTextOfLatestToast());

        page.onRequestPermissionsResult(123, new String[]{permission}, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent pick = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Gallery.picture = File.createTempFile("picture", ".png");
        Files.write(Gallery.picture.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        Robolectric.setupContentProvider(Gallery.class, "media");
        shadowOf(page).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        waitFor(page, () -> "Send Success".equals(ShadowToast.getTextOfLatestToast()));
        // The last upload name is the picture just sent, whose URL must appear in the
        // conversation.
        String name = server.uploadNames().get(server.uploadNames().size() - 1);
        assertTrue(server.conversation(id).contains("user image: https://" + server.address() + "/upload/" + name));
    }

    @Test
    public void feedbackPageClosedBeforeTheServerAnswers() throws Exception {
        MainActivity home = home();
        String id = accountId();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PageFeedback.class);
        // A separate controller lets the test destroy this page while the home activity stays
        // alive.
        ActivityController<PageFeedback> page = Robolectric.buildActivity(PageFeedback.class, intent).setup();
        ((EditText) page.get().findViewById(R.id.input_message)).setText("Bye");
        page.get().findViewById(R.id.sendButton).performClick();
        // Destroyed right after the tap; the toast and the stored message must still arrive, so
        // the send outlives the page.
        page.pause().stop().destroy();
        waitFor(home, () -> "Send success.".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(server.conversation(id).contains("user: Bye"));

        // Granted up front, so SendPicture goes straight to the pick request without asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        page = Robolectric.buildActivity(PageFeedback.class, intent).setup();
        page.get().SendPicture(null);
        Gallery.picture = File.createTempFile("picture", ".png");
        Files.write(Gallery.picture.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G', 1});
        Robolectric.setupContentProvider(Gallery.class, "media");
        shadowOf(page.get()).receiveResult(shadowOf(page.get()).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/cloud/8")));
        page.pause().stop().destroy();
        waitFor(home, () -> "Send Success".equals(ShadowToast.getTextOfLatestToast()));
        String url = "https://" + server.address() + "/upload/" + server.uploadNames().get(server.uploadNames().size() - 1);
        assertTrue(server.conversation(id).contains("user image: " + url));
        try (InputStream in = new URL(url).openStream()) {
            assertArrayEquals(Files.readAllBytes(Gallery.picture.toPath()), in.readAllBytes());
        }
    }

    @Test
    public void homeStopsReloadingTheAccountWhenClosed() throws Exception {
        home();
        // A second home screen adds one more kmgThread.RunRepeat thread. After it is destroyed,
        // the count must fall by exactly one within 5 s, while the first home keeps its own loop.
        ActivityController<MainActivity> second = Robolectric.buildActivity(MainActivity.class).setup();
        long running = reloadLoops();
        second.pause().stop().destroy();
        long end = System.currentTimeMillis() + 5000;
        while (reloadLoops() != running - 1) {
            assertTrue("the closed home still reloads", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    static long reloadLoops() {
        // Counts live threads by name, so any other thread with that name would change the result.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().equals("kmgThread.RunRepeat")).count();
    }

    @Test
    public void moreIconShowsUnreadFeedbackUntilItIsRead() throws Exception {
        // Starts from the launcher intent and waits for the account to exist, so the reply is
        // attached to the account the home screen will load.
        Activity splash = AppStart.start(RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName()));
        while (ApplicationInit.GetFrontUserInfo() == null) {
            Thread.sleep(20);
        }
        server.reply(accountId(), "A reply");
        MainActivity home = (MainActivity) AppStart.follow(splash, "MainActivity", 10000);
        ImageView more = home.findViewById(R.id.button_more);
        waitFor(home, () -> shadowOf(more.getDrawable()).getCreatedFromResId() == R.drawable.icon_more_has_news);

        // After the feedback page is fetched, the test expects the badge to return to icon_more
        // within 40 s, idling the app 200 ms at a time.
        fetch(Config.GetFeedbackPageUrl());
        long end = System.currentTimeMillis() + 40000;
        while (shadowOf(more.getDrawable()).getCreatedFromResId() != R.drawable.icon_more) {
            assertTrue("the badge stays", System.currentTimeMillis() < end);
            AppStart.idle(200);
        }
    }
}
