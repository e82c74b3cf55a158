/*
 * Drives MainActivity through its drawer, back button, web screens and ad timer, then checks which
 * fragment is current, which URL the WebView last loaded, which dialogs are showing and which
 * intents were started. Each test starts from the static state the base class resets. Most tests
 * wait with idle or waitFor so queued looper work and network fetches finish before the asserts
 * run. Two tests build other components directly: the notification activity and the alarm
 * receiver.
 */
package solbevik.app22;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Sub-menu and web pages, back, the drawer's actions, ads, the notification screen and the receiver. */
public class NavigationTest extends AppTest {
    private WebView web() {
        return activity.findViewById(R.id.webView1);
    }

    /**
     * Reads the shadow's record of the last loadUrl call, so a page counts as shown as soon as the
     * app requests it.
     */
    private String loadedUrl() {
        return shadowOf(web()).getLastLoadedUrl();
    }

    /**
     * Presses back, lets queued fragment work run for 0.2 s, then checks that the current fragment
     * is exactly the expected class, not a subclass.
     */
    private void back(Class<?> expected) {
        activity.onBackPressed();
        idle(0.2);
        assertEquals(expected, MainActivity.fragment.getClass());
    }

    /**
     * Interstitials appear here as AlertDialogs whose message is Ad, so only showing dialogs with
     * that message are counted, and a dismissed ad no longer counts.
     */
    private long adsShown() {
        return ShadowDialog.getShownDialogs().stream()
                .filter(d -> d.isShowing() && "Ad".equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()))).count();
    }

    private boolean exitAsked() {
        return dialog(activity.getString(R.string.s_cnfrm_ext)) != null;
    }

    @Test
    public void subMenuItemOpensThePageOfItsConfigRow() {
        launch();
        // The sub-menu items take their pages from the config post, so the test waits for it
        // before selecting them.
        waitForConfig();
        select(R.id.nav_sub2);
        assertTrue(MainActivity.fragment instanceof FrgWeb);
        assertEquals("http://www.radio-station.example/evening.html", loadedUrl());
        select(R.id.nav_sub1);
        assertEquals("http://www.radio-station.example/morning.html", loadedUrl());
    }

    @Test
    public void webPagesLoadTheirUrlsAndAnErrorShowsTheOfflinePage() {
        launch();
        select(R.id.nav_web);
        assertEquals("http://www.radio-station.example/", loadedUrl());
        select(R.id.nav_prv);
        assertEquals("http://www.app-vendor.example/and_privacy/privacy.html", loadedUrl());
        select(R.id.nav_face);
        assertEquals("https://www.facebook.com/example.station.page/", loadedUrl());
        // Reports a host lookup failure (WebViewClient code -2) for the current page, and the
        // client answers by loading the bundled offline page.
        shadowOf(web()).getWebViewClient().onReceivedError(web(), -2, "host lookup", loadedUrl());
        assertEquals("file:///android_asset/offline.htm", loadedUrl());
        // Back from a web screen with no history goes straight to the start screen.
        back(FrgStart.class);
    }

    @Test
    public void backStepsThroughTheWebHistoryThenToTheStartScreen() {
        launch();
        click(R.id.crd05);
        // the host's browser records each page it shows
        shadowOf(web()).pushEntryToHistory(loadedUrl());
        // A link inside the page is loaded by the client into the same WebView, as the next
        // assertion shows.
        shadowOf(web()).getWebViewClient().shouldOverrideUrlLoading(web(), "http://www.radio-station.example/news.html");
        assertEquals("http://www.radio-station.example/news.html", loadedUrl());
        shadowOf(web()).pushEntryToHistory(loadedUrl());
        // With two history entries, the first back steps the WebView back once and keeps the web
        // screen.
        back(FrgWeb.class);
        assertEquals(1, shadowOf(web()).getGoBackInvocations());
        // The second back leaves the web screen for the start screen.
        back(FrgStart.class);
    }

    @Test
    public void backGoesFromPlayerToDetailToLibraryToStartThenAsksToExit() {
        launch();
        select(R.id.nav_lib);
        // The first tap opens the first library's detail list, and the second plays its first
        // recording in the player screen. Each list has two rows.
        tapRow(0, 2);
        tapRow(0, 2);
        assertTrue(MainActivity.fragment instanceof FrgPlayer);
        back(FrgBrsItmDtl.class);
        back(FrgBrsLib_Data.class);
        back(FrgStart.class);
        // Back on the start screen does not finish the activity. It asks to exit instead.
        activity.onBackPressed();
        idle(0.1);
        assertTrue(exitAsked());
        // Answering no dismisses the question and leaves the activity running.
        dialog(activity.getString(R.string.s_cnfrm_ext)).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(0.1);
        assertFalse(exitAsked());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void exitButtonAsksToExitFromAnyScreen() {
        launch();
        select(R.id.nav_lib);
        // The exit question opens over the current screen without replacing the fragment.
        activity.btnExitClick(1);
        assertTrue(exitAsked());
        assertTrue(MainActivity.fragment instanceof FrgBrsLib_Data);
        select(R.id.nav_end);
        assertTrue(exitAsked());
    }

    @Test
    public void drawerSharesRatesAndOpensMoreApps() {
        launch();
        select(R.id.nav_share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text starts with a newline before the store link.
        assertEquals("\nhttp://play.google.com/store/apps/details?id=solbevik.app22", share.getStringExtra(Intent.EXTRA_TEXT));

        select(R.id.nav_rate);
        assertEquals(Uri.parse("market://details?id=solbevik.app22"), shadowOf(activity).getNextStartedActivity().getData());
        select(R.id.nav_more_app);
        assertEquals(Uri.parse("market://search?q=pub:Solbevik"), shadowOf(activity).getNextStartedActivity().getData());

        // with no store app the web listing opens
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // With checkActivities on, starting an unresolvable intent fails, so the market link
        // fails. Only this http intent gets a resolver, which is what the app then falls back to.
        Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=solbevik.app22"));
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "browser";
        info.activityInfo.name = "Browser";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(browser, info);
        select(R.id.nav_rate);
        assertEquals(browser.getData(), shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void timerEndShowsAReadyInterstitialAndNoneWhileOneIsShown() {
        // This is set before launch so the first timer uses 1 as its interval setting. With it, no
        // ad has shown after a further 50 s, and one has after 56 s.
        Globalvar.PutPref(RuntimeEnvironment.getApplication(), "ad_tmr", "1");
        launch();
        // Both networks must report a loaded interstitial before the timer end is worth checking.
        waitFor("the interstitials", 30, () -> glb_facebookAd1.full_rdy && glb_admobAd.full_rdy);
        idle(50);
        assertEquals(0, adsShown());
        idle(6);
        assertEquals(1, adsShown());
        // Of the two ready interstitials, the one from glb_facebookAd1 is the one shown.
        assertTrue(glb_facebookAd1.full_shown);
        // the config post set ad_tmr to 2: the next end comes 110 s later, while the ad is still shown
        idle(112);
        // The count is still one, so the second timer end does not stack a second ad over the one
        // showing.
        assertEquals(1, adsShown());
    }

    @Test
    public void adTimerIntervalKeepsItsLastValueForZeroOrUnreadableSettings() {
        launch();
        waitForConfig();
        // Each pass restarts the timer. The setting 1 gives an end between 54 and 56 s, and 0 and
        // x give the same end because the interval then keeps its previous value.
        for (String setting : new String[] {"1", "0", "x"}) {
            Globalvar.PutPref(activity, "ad_tmr", setting);
            AdUtil.start_adFull_Timer(activity);
            idle(54);
            assertEquals(setting, 0, adsShown());
            idle(2);
            assertEquals(setting, 1, adsShown());
            // Dismissing the ad before the next pass lets the count start again from zero.
            ShadowDialog.getShownDialogs().forEach(Dialog::dismiss);
            idle(0.1);
        }
    }

    @Test
    public void interstitialIsLoadedAlsoWithoutABannerSetting() {
        launch();
        Globalvar.PutPref(activity, "bnr", "");
        glb_facebookAd1.full_rdy = false;
        // With the banner setting empty, loading the interstitial must still mark it ready.
        glb_facebookAd1.IntFacebook(activity, true);
        idle(0.2);
        assertTrue(glb_facebookAd1.full_rdy);
    }

    @Test
    public void notificationScreenCancelsItsNotificationAndFlagsTheAd() {
        Context app = RuntimeEnvironment.getApplication();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posts notification 124 first so the screen has one to cancel.
        nm.notify(124, new Notification.Builder(app, "radio").setSmallIcon(R.drawable.play).build());
        // The notificationId extra tells NotificationOne which notification to cancel, and the
        // screen finishes right after setup.
        NotificationOne screen = Robolectric.buildActivity(NotificationOne.class,
                new Intent(app, NotificationOne.class).putExtra("notificationId", 124)).setup().get();
        assertNull(shadowOf(nm).getNotification(124));
        assertTrue(Globalvar.shwAd);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void alarmBroadcastStartsTheApp() {
        Context app = RuntimeEnvironment.getApplication();
        // An explicit broadcast to the receiver class, which shows a toast and starts
        // MainActivity.
        app.sendBroadcast(new Intent(app, BrdcstAlarmReceiver.class));
        idle(0.1);
        assertEquals("onReceive :I'm running", ShadowToast.getTextOfLatestToast());
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        // NEW_TASK is required when an activity is started from a receiver's context rather than
        // from an activity.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }
}
