package solbevik.app22;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import hoststandin.HostDownloadManager;
import hoststandin.PacedAudioTrack;
import webstandin.WebStandIn;

/** Launches MainActivity as Android does, with the web stand-in serving the remote pages. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PacedAudioTrack.class, HostDownloadManager.class})
public abstract class AppTest {
    protected MainActivity activity;

    @Before
    public void resetAppState() throws Exception {
        WebStandIn.start();
        // the app keeps its state in static fields, which outlive one test in this JVM
        glb_exoplay.ply_rdy = false;
        glb_exoplay.file_ply_end = true;
        glb_exoplay.ply_w_rdy = false;
        glb_exoplay.file_url = glb_exoplay.rd_url = "";
        glb_exoplay.play_type = 0;
        java.util.Arrays.fill(glb_getWdata.b_typ, false);
        glb_getWdata.rd_lib_lst = false;
        glb_getWdata.sel_lib_nm = glb_getWdata.sel_dtl_nm = glb_getWdata.sel_dtl_url = glb_getWdata.dtl_pst_id = "";
        FrgBrsItmDtl.rld_typ = 0;
        FrgPlayer.ply_file_name = "";
        MainActivity.fragment = null;
        MainActivity.get_file_task_bck = MainActivity.get_file_task_rd = false;
        DwnManger.downloadId = 0;
        DwnManger.dw_prgs = 0;
        glb_admobAd.full_rdy = glb_admobAd.full_shown = false;
        glb_facebookAd1.full_rdy = glb_facebookAd1.full_shown = false;
        Globalvar.ivar2 = 0;
        Globalvar.shwAd = false;
    }

    @After
    public void releasePlayer() {
        if (DwnManger.dwnPrgTimer != null) DwnManger.dwnPrgTimer.cancel();
        FrgPlayer.cancel_SeekBarCountDown_Timer();
        if (glb_exoplay.ply_rdy) glb_exoplay.md_player.release();
    }

    protected MainActivity launch() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(0.1);
        return activity;
    }

    /** Runs the main looper and its clock for the given time, giving worker threads real time too. */
    protected void idle(double seconds) {
        for (long ms = 0; ms < seconds * 1000; ms += 100) step();
    }

    /** Idles until the condition holds, failing after the given time on the app's clock. */
    protected void waitFor(String what, double seconds, BooleanSupplier condition) {
        for (long ms = 0; !condition.getAsBoolean(); ms += 100) {
            if (ms > seconds * 1000) throw new AssertionError("timed out waiting for " + what);
            step();
        }
    }

    private void step() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        try {
            Thread.sleep(5);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    protected void offline() {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    protected int playerState() {
        return glb_exoplay.md_player.getPlaybackState();
    }

    /** What the toolbar's play button shows: Play, Stop or Loading. */
    protected String toolbarButton() {
        return activity.playMenu.getActionView().getContentDescription().toString();
    }

    /** The dialog on screen whose title or message is the given text, or null. */
    protected AlertDialog dialog(String text) {
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d instanceof AlertDialog) {
                ShadowAlertDialog shadow = shadowOf((AlertDialog) d);
                if (text.equals(String.valueOf(shadow.getTitle())) || text.equals(String.valueOf(shadow.getMessage()))) {
                    return (AlertDialog) d;
                }
            }
        }
        return null;
    }

    /** The config post is fetched and applied once the drawer shows its sub-menu. */
    protected void waitForConfig() {
        waitFor("the config", 30, () -> MainActivity.navigationView.getMenu().findItem(R.id.nav_sub1).isVisible());
    }

    /** The list on the screen shown now. */
    protected ListView list() {
        View view = MainActivity.fragment.getView();
        return view == null ? null : view.findViewById(R.id.ListView1);
    }

    protected void showRows(int rows) {
        waitFor("a list of " + rows, 30, () -> list() != null && list().getAdapter() != null && list().getAdapter().getCount() == rows);
        shadowOf(list()).populateItems();
    }

    protected void tapRow(int row, int rows) {
        showRows(rows);
        shadowOf(list()).performItemClick(row);
        idle(0.2);
    }

    protected void click(int id) {
        activity.findViewById(id).performClick();
        idle(0.2);
    }

    protected void select(int item) {
        activity.onNavigationItemSelected(MainActivity.navigationView.getMenu().findItem(item));
        idle(0.2);
    }

    protected static View child(View parent, int index) {
        return ((ViewGroup) parent).getChildAt(index);
    }
}
