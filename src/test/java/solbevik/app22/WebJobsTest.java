package solbevik.app22;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.Menu;
import android.webkit.WebView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.shadows.ShadowWebView;

/** The jobs that read the remote web: startup fetch, about and copyright, library, backgrounds, update check. */
public class WebJobsTest extends AppTest {
    /**
     * The about post's id, used by the app both as the name of its cached .txt file and as the
     * preference key holding its date.
     */
    private static final String ABOUT_ID = "post-body-5162887406944238203";

    private String pref(String key) {
        return Globalvar.GetPref(activity, key);
    }

    private String file(String name) throws Exception {
        return new String(Files.readAllBytes(new File(activity.getFilesDir(), name).toPath()));
    }

    private String webData() {
        WebView web = activity.findViewById(R.id.webView1);
        // Returns empty while no WebView is shown or nothing has been loaded as data, so waitFor
        // can poll before the page exists.
        if (web == null) return "";
        ShadowWebView.LoadDataWithBaseURL data = shadowOf(web).getLastLoadDataWithBaseURL();
        return data == null ? "" : data.data;
    }

    @Test
    public void startupFetchStoresConfigShowsSubMenuAndPlaysRadio() {
        launch();
        waitFor("the radio", 30, () -> playerState() == 3);
        // The radio URL comes from the config post, is stored in radio_url and is played at once.
        assertEquals("http://media.radio-host.example/live/radio.wav", pref("radio_url"));
        assertEquals(pref("radio_url"), glb_exoplay.file_url);
        assertTrue(glb_exoplay.md_player.getPlayWhenReady());
        Menu m = MainActivity.navigationView.getMenu();
        assertEquals("Morning show", m.findItem(R.id.nav_sub1).getTitle().toString());
        assertEquals("Evening show", m.findItem(R.id.nav_sub2).getTitle().toString());
        assertTrue(m.findItem(R.id.nav_sub2).isVisible());
        assertEquals("Stop", toolbarButton());
    }

    @Test
    public void configRowsAreReadOnlyBetweenTheirMarkers() {
        launch();
        waitForConfig();
        assertEquals("1", pref("ad1"));
        assertEquals("2", pref("ad_tmr"));
        // Rows outside the markers are not stored, so a heading such as Radio settings and the
        // submenu3 row read back empty.
        assertEquals("", pref("Radio settings"));
        assertEquals("0", pref("submenu2_vs"));
        assertEquals("Night show", pref("submenu2_nm"));
        assertEquals("", pref("submenu3_vs"));
        // With submenu3_vs empty, the third sub-menu item stays hidden.
        assertFalse(MainActivity.navigationView.getMenu().findItem(R.id.nav_sub3).isVisible());
    }

    @Test
    public void aboutAndCopyrightAreFetchedCachedAndShownOffline() throws Exception {
        launch();
        activity.ShowFragment(R.id.nav_about);
        waitFor("the about post", 30, () -> webData().contains("About the station"));
        // Each post's body is cached in a file named after its id.
        assertTrue(file(ABOUT_ID + ".txt").contains("About the station"));
        activity.ShowFragment(R.id.nav_cprg);
        waitFor("the copyright post", 30, () -> webData().contains("property of the station"));
        assertTrue(file("post-body-4234942795571366149.txt").contains("property of the station"));

        // Without a network, the about page comes from the cached file.
        offline();
        activity.ShowFragment(R.id.nav_about);
        waitFor("the cached about post", 30, () -> webData().contains("About the station"));
        // The cached body is wrapped with a viewport meta tag before it is shown.
        assertTrue(webData().startsWith("<meta name=\"viewport\""));
    }

    @Test
    public void aboutPostIsReadFromCacheWhileItsDateIsUnchanged() throws Exception {
        launch();
        activity.ShowFragment(R.id.nav_about);
        waitFor("the about post", 30, () -> webData().contains("About the station"));
        // Overwrites the cached body. With the post's date unchanged, the app shows this copy
        // rather than the remote one.
        glb_getWdata.WriteTxt(activity, ABOUT_ID + ".txt", "<p>kept copy</p>");
        activity.ShowFragment(R.id.nav_about);
        waitFor("the cached copy", 30, () -> webData().contains("kept copy"));

        // Changing the stored date makes the app fetch the post again and rewrite the cache.
        Globalvar.PutPref(activity, ABOUT_ID, "an older date");
        activity.ShowFragment(R.id.nav_about);
        waitFor("the fresh post", 30, () -> webData().contains("About the station"));
        assertTrue(file(ABOUT_ID + ".txt").contains("About the station"));
    }

    @Test
    public void configIsNotReappliedWhileItsDateIsUnchanged() {
        launch();
        waitForConfig();
        // Changes a value the config set, then runs the fetch with 1 again. The post's date is
        // unchanged, so it is not applied and 7 remains.
        Globalvar.PutPref(activity, "ad_tmr", "7");
        glb_getWdata.call_getWeb(activity, 1, "", "");
        idle(2);
        assertEquals("7", pref("ad_tmr"));
    }

    @Test
    public void libraryListOpensTheDetailListOfATappedLibrary() throws Exception {
        launch();
        select(R.id.nav_lib);
        showRows(2);
        assertEquals("Evening music", ((TextView) list().getChildAt(1).findViewById(R.id.LbT1)).getText().toString());
        // Each line of lib_list.txt holds four fields joined by ::, ending with the folder name
        // under which the detail list is cached.
        assertEquals("L1::Morning talks::https://blog-one.example/2019/08/lib-morning.html::lib01\n"
                + "L2::Evening music::https://blog-one.example/2019/08/lib-evening.html::lib02\n", file("lib_list.txt"));

        tapRow(1, 2);
        assertTrue(MainActivity.fragment instanceof FrgBrsItmDtl);
        showRows(3);
        assertEquals("Evening music two", ((TextView) list().getChildAt(1).findViewById(R.id.LbT1)).getText().toString());
        // The detail list is cached as lib02.txt, one recording per line ending with its URL.
        assertEquals("2::2019-08-10::Evening music two::http://media.radio-host.example/lib02/music2.wav",
                file("lib02.txt").split("\n")[1]);
    }

    @Test
    public void listScreenShownAgainAtOnceLoadsItsOwnList() {
        launch();
        select(R.id.nav_lib);
        tapRow(0, 2);
        // with no fetch left to reload it, a detail screen shown again at once, as when it is
        // recreated, loads its own list
        waitFor("the fetches", 30, () -> !glb_getWdata.b_typ[2] && !glb_getWdata.b_typ[3] && !glb_getWdata.b_typ[5]);
        activity.ShowFragment(R.id.nav_dtl);
        activity.ShowFragment(R.id.nav_dtl);
        showRows(2);
        // Offline, the library list shown twice in a row still fills with its two rows.
        offline();
        activity.ShowFragment(R.id.nav_lib);
        activity.ShowFragment(R.id.nav_lib);
        showRows(2);
    }

    @Test
    public void timerEndChangesBackgroundAndMonthlyImagesAreDownloaded() {
        // An ad_tmr of 1 before launch brings the first timer end, and its background change,
        // early.
        Globalvar.PutPref(RuntimeEnvironment.getApplication(), "ad_tmr", "1");
        launch();
        File images = new File(activity.getFilesDir(), "images");
        // Twenty image files are expected in images within 150 s, among them bck10.jpg and
        // rd10.png.
        waitFor("the monthly images", 150, () -> images.list() != null && images.list().length == 20);
        assertTrue(new File(images, "bck10.jpg").exists());
        assertTrue(new File(images, "rd10.png").exists());
        // Once the images are in, mnth_passed reports that no month has passed.
        assertFalse(glb_anim.mnth_passed(activity));

        // the config post set ad_tmr to 2, so the next timer ends 110 s later, on a downloaded background
        waitFor("a downloaded background", 120,
                () -> activity.findViewById(R.id.lintop).getBackground().getIntrinsicWidth() == 360);
    }

    @Test
    public void monthPassesOnALaterDayOfTheNextMonth() {
        Context c = RuntimeEnvironment.getApplication();
        launch();
        // dt_ins holds a date as MMdd.
        String today = new java.text.SimpleDateFormat("MMdd").format(new java.util.Date());
        int month = Integer.parseInt(today.substring(0, 2));
        // This gives the previous month in two digits: for January (1) it is (1+10)%12+1 = 12, and
        // for March it is 2.
        String lastMonth = String.format("%02d", (month + 10) % 12 + 1);
        Globalvar.PutPref(c, "dt_ins", "");
        // An empty date counts as passed and stores today's date.
        assertTrue(glb_anim.mnth_passed(activity));
        assertEquals(today, Globalvar.GetPref(c, "dt_ins"));
        assertFalse(glb_anim.mnth_passed(activity));
        Globalvar.PutPref(c, "dt_ins", lastMonth + "00");
        // Day 00 of last month is before today's day of this month, so a month has passed. Day 32
        // never is, so the next check is false.
        assertTrue(glb_anim.mnth_passed(activity));
        Globalvar.PutPref(c, "dt_ins", lastMonth + "32");
        assertFalse(glb_anim.mnth_passed(activity));
    }

    @Test
    public void monthlyImageDownloadEndsWhenTheImageHostCannotBeReached() throws Exception {
        launch();
        String proxyPort = System.getProperty("http.proxyPort");
        // Binds a free port and closes it at once, so the proxy port set here has nothing
        // listening and the image connections fail.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        }
        try {
            MainActivity.Start_Get_Images();
            waitFor("the image downloads to end", 30, () -> !MainActivity.get_file_task_bck && !MainActivity.get_file_task_rd);
        } finally {
            // Restores the proxy port for the tests that follow, even if the wait fails.
            System.setProperty("http.proxyPort", proxyPort);
        }
        // Failed downloads leave no files in images.
        assertEquals(0, new File(activity.getFilesDir(), "images").list().length);
    }

    @Test
    public void newerStoreVersionPromptsForTheUpdate() {
        launch();
        // The update check runs on launch and shows the prompt when the store's version is newer.
        // update_c then reads 1.
        waitFor("the update prompt", 30, () -> dialog(activity.getString(R.string.new_updt_msg)) != null);
        assertEquals("1", pref("update_c"));
    }
}
