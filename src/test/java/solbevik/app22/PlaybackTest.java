/*
 * Exercises playback on the app's player: the live radio toggled from its card, the toolbar and
 * play_stop_audio; recordings played from a library's detail list; the player screen's pause and
 * seek controls; and the download and delete flows built on Android's DownloadManager. Most tests
 * reach the player through play(), which waits for state 3 together with ply_w_rdy. Download tests
 * drive the shadow DownloadManager by hand: they set sizes and status on the request and send
 * ACTION_DOWNLOAD_COMPLETE themselves. A DwnManger.downloadId of 0 marks that no download of the
 * app is running.
 */
package solbevik.app22;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.Test;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLog;

/** Radio play/stop, the player screen, downloads and deletes. */
public class PlaybackTest extends AppTest {
    /**
     * A recording of the first library that one test saves ahead of time, so that tapping it plays
     * the file instead of the URL.
     */
    private static final String TALK2 = "http://media.radio-host.example/lib01/talk2.wav";

    /** Opens the first library and plays its given recording. */
    private void play(int row) {
        launch();
        select(R.id.nav_lib);
        tapRow(0, 2);
        tapRow(row, 2);
        // The test goes on only once the player reports state 3 and ply_w_rdy is set.
        waitFor("the recording", 30, () -> glb_exoplay.md_player.getPlaybackState() == 3 && glb_exoplay.ply_w_rdy);
    }

    /** Where a recording of the given library and name is saved. */
    private static File saved(String path) {
        // Recordings sit under app22 in the public Music folder, in a sub-folder named after their
        // library, for example lib01/talk1.wav.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "app22/" + path);
    }

    private static void fetch(String url, File to) throws Exception {
        // Creates the library folder first because Files.copy does not make parent folders. An
        // existing file is overwritten.
        to.getParentFile().mkdirs();
        // Downloads through java.net.URL straight from the served host, so the test places the
        // bytes without going through the app.
        try (InputStream in = new URL(url).openStream()) {
            Files.copy(in, to.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /** The host's DownloadManager, already holding another app's download, so the app's id is not 0. */
    private DownloadManager downloads() {
        DownloadManager dm = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        // Only the first call enqueues the other download, so later calls add no requests. The
        // request counts asserted later rely on that one request always being present.
        if (shadowOf(dm).getRequestCount() == 0) dm.enqueue(new DownloadManager.Request(android.net.Uri.parse("http://other.example/a.bin")));
        return dm;
    }

    private int imageOf(int id) {
        // Identifies the image by the drawable resource it was built from, which is how the
        // download button's state is checked.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void radioCardAndToolbarButtonStopAndStartTheStream() {
        launch();
        // The radio starts by itself on launch. State 3 is the ready state, which the toolbar
        // shows as Stop.
        waitFor("the radio", 30, () -> playerState() == 3);
        assertEquals("Stop", toolbarButton());
        click(R.id.crd02);
        // Tapping the radio card while it plays stops it at once, leaving state 1, which shows as
        // Play.
        assertEquals(1, playerState());
        assertEquals("Play", toolbarButton());
        click(R.id.crd02);
        waitFor("the radio again", 30, () -> playerState() == 3);
        assertEquals("Stop", toolbarButton());
        // The second start plays the URL kept in the radio_url preference.
        assertEquals(Globalvar.GetPref(activity, "radio_url"), glb_exoplay.file_url);
        // the stream was started twice, yet one listener reports each change of state
        ShadowLog.clear();
        // The toolbar's action view stops the stream the same way the card does.
        activity.playMenu.getActionView().performClick();
        idle(0.2);
        assertEquals(1, playerState());
        assertEquals("Play", toolbarButton());
        // Exactly one log line for the change to state 1 shows that the second start did not add
        // another listener.
        assertEquals(1, ShadowLog.getLogsForTag("exop_").stream()
                .filter(l -> l.msg.startsWith("ExoPlayer onPlayerStateChanged i:1")).count());
    }

    @Test
    public void detailTapPlaysTheRecordingOrItsSavedCopy() throws Exception {
        play(0);
        assertTrue(MainActivity.fragment instanceof FrgPlayer);
        assertEquals("http://media.radio-host.example/lib01/talk1.wav", glb_exoplay.file_url);

        // Saves talk2 to where the app looks for it before returning to the detail list.
        fetch(TALK2, saved("lib01/talk2.wav"));
        activity.onBackPressed();
        tapRow(1, 2);
        // A saved copy is played from its file path instead of its URL.
        assertEquals(saved("lib01/talk2.wav").getPath(), glb_exoplay.file_url);
        waitFor("the saved copy", 30, () -> playerState() == 3);
    }

    @Test
    public void playerShowsTitlesPausesResumesAndSeeks() {
        play(1);
        assertEquals("Morning talks", ((TextView) activity.findViewById(R.id.b_title3)).getText().toString());
        assertEquals("Morning talk two", ((TextView) activity.findViewById(R.id.b_title4)).getText().toString());
        // The front image animates while a recording plays.
        assertNotNull(activity.findViewById(R.id.img_front1).getAnimation());
        SeekBar seek = activity.findViewById(R.id.seekBar1);
        // Waits on the player's own position, up to 120 s, then idles 0.5 s so the seek bar's
        // update has run.
        waitFor("three seconds played", 120, () -> glb_exoplay.md_player.getCurrentPosition() >= 3000);
        idle(0.5);
        // After 3 s played, the bar shows at least 10.
        assertTrue(seek.getProgress() >= 10);

        click(R.id.img_pply);
        assertFalse(glb_exoplay.md_player.getPlayWhenReady());
        assertEquals(R.drawable.play_lib, imageOf(R.id.img_pply));
        long paused = glb_exoplay.md_player.getCurrentPosition();
        // Two seconds later the position has not moved, so the pause holds.
        idle(2);
        assertEquals(paused, glb_exoplay.md_player.getCurrentPosition());
        click(R.id.img_pply);
        assertTrue(glb_exoplay.md_player.getPlayWhenReady());

        seek.setProgress(80);
        // setProgress alone does not seek. The app seeks when touch tracking stops, so the test
        // calls that listener as a finger lifting would.
        shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
        // Progress 80 must move the position to at least 24 s, and the bar then follows it to 80
        // or more.
        waitFor("the seek", 30, () -> glb_exoplay.md_player.getCurrentPosition() >= 24000);
        idle(1);
        assertTrue(seek.getProgress() >= 80);
    }

    @Test
    public void downloadIsEnqueuedFollowedAndMovedIntoTheLibraryFolder() throws Exception {
        play(0);
        // With write permission granted up front, the tap enqueues at once instead of asking.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        DownloadManager dm = downloads();
        click(R.id.img_dwn);
        // The request the app enqueued is read back by the id it keeps in DwnManger.downloadId.
        DownloadManager.Request request = shadowOf(dm).getRequest(DwnManger.downloadId);
        ShadowDownloadManager.ShadowRequest host = shadowOf(request);
        File temp = new File(host.getDestination().getPath());
        // The file first lands in the temp folder under the recording's name.
        assertEquals(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "app22/temp/talk1.wav"), temp);
        assertEquals("solbevik.app22::talk1.wav", host.getDescription().toString());
        // The download2 icon marks a download in progress.
        assertEquals(R.drawable.download2, imageOf(R.id.img_dwn));

        // 400 of 1000 bytes is 40 percent, which the progress text must show. The text updates on
        // the app's own schedule, so the test waits for it.
        host.setTotalSize(1000);
        host.setBytesSoFar(400);
        TextView progress = activity.findViewById(R.id.txt_d_decs);
        waitFor("the progress", 60, () -> progress.getText().toString().contains("40%"));
        assertEquals(View.VISIBLE, progress.getVisibility());

        // the host finishes the download
        fetch(host.getUri().toString(), temp);
        // The completion broadcast carries the id, so the app can look up this request and its
        // successful status.
        host.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, DwnManger.downloadId));
        idle(0.5);
        // The whole file is moved out of temp into the library folder, downloadId returns to 0 and
        // the button becomes a folder.
        assertTrue(saved("lib01/talk1.wav").length() > 100000);
        assertFalse(temp.exists());
        assertEquals(0, DwnManger.downloadId);
        assertEquals(R.drawable.folder, imageOf(R.id.img_dwn));

        // Tapping the folder button of a saved recording tells where the file is instead of
        // downloading it again.
        click(R.id.img_dwn);
        AlertDialog where = dialog(activity.getString(R.string.s_dwn_done));
        assertTrue(shadowOf(where).getMessage().toString().endsWith("app22/lib01/talk1.wav"));
    }

    @Test
    public void downloadAsksForPermissionATapWhileRunningCancelsAndAFailureFreesTheSlot() {
        play(0);
        DownloadManager dm = downloads();
        click(R.id.img_dwn);
        // Without write permission, the tap only explains why the permission is needed, and
        // nothing is enqueued yet.
        AlertDialog ask = dialog(activity.getString(R.string.s_prm_t));
        assertEquals(activity.getString(R.string.s_prm_msg), shadowOf(ask).getMessage().toString());
        assertEquals(0, DwnManger.downloadId);
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0.1);
        // Agreeing requests the permission under the code STORAGE_PERMISSIONS, which
        // onRequestPermissionsResult matches.
        assertEquals(MainActivity.STORAGE_PERMISSIONS, shadowOf(activity).getLastRequestedPermission().requestCode);

        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The grant result resumes the download the tap asked for. The manager then holds the
        // other request and this one.
        activity.onRequestPermissionsResult(MainActivity.STORAGE_PERMISSIONS,
                new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[] {PackageManager.PERMISSION_GRANTED});
        idle(0.2);
        assertNotEquals(0, DwnManger.downloadId);
        assertEquals(2, shadowOf(dm).getRequestCount());

        // A tap while the app's download runs removes it, leaving only the other request and the
        // idle icon download1.
        click(R.id.img_dwn);
        assertEquals(0, DwnManger.downloadId);
        assertEquals(1, shadowOf(dm).getRequestCount());
        assertEquals(R.drawable.download1, imageOf(R.id.img_dwn));

        // the host fails the next download: it is removed and a new one is taken
        click(R.id.img_dwn);
        long failed = DwnManger.downloadId;
        // The shadow request is marked failed before the completion broadcast for its id is sent.
        shadowOf(shadowOf(dm).getRequest(failed)).setStatus(DownloadManager.STATUS_FAILED);
        activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, failed));
        idle(0.5);
        // A failed download is removed just like a cancelled one, so a later tap may enqueue
        // again.
        assertEquals(0, DwnManger.downloadId);
        assertEquals(1, shadowOf(dm).getRequestCount());
        assertEquals(R.drawable.download1, imageOf(R.id.img_dwn));
        click(R.id.img_dwn);
        assertNotEquals(0, DwnManger.downloadId);
    }

    private int deleteIcon(View row) {
        return row.findViewById(R.id.img_del).getVisibility();
    }

    @Test
    public void savedItemIsDeletedFromTheDetailListAfterYes() throws Exception {
        // Two of lib02's three recordings are saved before launch. The detail list should then
        // show the delete icon on rows 1 and 2 and hide it on row 0.
        fetch("http://media.radio-host.example/lib02/music2.wav", saved("lib02/music2.wav"));
        fetch("http://media.radio-host.example/lib02/music3.wav", saved("lib02/music3.wav"));
        launch();
        select(R.id.nav_lib);
        tapRow(1, 2);
        showRows(3);
        View unsaved = list().getChildAt(0), second = list().getChildAt(1), last = list().getChildAt(2);
        assertEquals(View.INVISIBLE, deleteIcon(unsaved));
        assertEquals(View.VISIBLE, deleteIcon(second));

        // the row deleted is not the last one bound: its own icon goes
        second.findViewById(R.id.img_del).performClick();
        // The confirmation is found by its message, which is the full path of the file to delete.
        AlertDialog confirm = dialog(saved("lib02/music2.wav").getPath());
        assertEquals(activity.getString(R.string.del_msg), shadowOf(confirm).getTitle().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0.2);
        assertFalse(saved("lib02/music2.wav").exists());
        // Only the deleted row's icon is hidden, and the last row keeps its own.
        assertEquals(View.INVISIBLE, deleteIcon(second));
        assertEquals(View.VISIBLE, deleteIcon(last));

        // a row view reused for a saved item shows the icon again
        list().getAdapter().getView(2, unsaved, list());
        // Binding row 2 into the view that showed the unsaved row turns its icon back on, so
        // binding sets the visibility both ways.
        assertEquals(View.VISIBLE, deleteIcon(unsaved));
    }

    @Test
    public void progressToTimerWorksInWholeSeconds() {
        FrgPlayer player = new FrgPlayer();
        // A total of 200500 ms counts as 200 s, so 25 percent gives 50 s, which is 50000 ms.
        assertEquals(50000, player.progressToTimer(25, 200500));
        // A total under a second counts as 0 s, so any progress gives 0.
        assertEquals(0, player.progressToTimer(50, 999));
        // The 999 ms above 200 s are dropped, so 100 percent of 200 s is 200000 ms.
        assertEquals(200000, player.progressToTimer(100, 200999));
    }

    @Test
    public void toolbarButtonFollowsThePlayerState() {
        launch();
        // States are fed in directly: 3 shows Stop, 2 shows Loading and 1 shows Play.
        activity.PlayerStateChange(3);
        assertEquals("Stop", toolbarButton());
        activity.PlayerStateChange(2);
        assertEquals("Loading", toolbarButton());
        activity.PlayerStateChange(1);
        assertEquals("Play", toolbarButton());
        // After state 400 and then state 4, the button reads Play.
        activity.PlayerStateChange(400);
        activity.PlayerStateChange(4);
        assertEquals("Play", toolbarButton());
    }

    @Test
    public void playStopAudioStopsPlaysOrStaysStoppedOfflineAndWithoutUrl() {
        launch();
        waitFor("the radio", 30, () -> playerState() == 3);
        // play_stop_audio toggles the radio, so while it plays the call stops it.
        glb_exoplay.play_stop_audio(0);
        assertEquals(1, playerState());

        // With no radio URL the call starts nothing, and a second later the player is still
        // stopped.
        glb_exoplay.rd_url = "";
        glb_exoplay.play_stop_audio(0);
        idle(1);
        assertEquals(1, playerState());

        // Restoring the URL lets the next call start the stream again.
        glb_exoplay.rd_url = Globalvar.GetPref(activity, "radio_url");
        glb_exoplay.play_stop_audio(0);
        waitFor("the radio again", 30, () -> playerState() == 3);

        // This call stops the stream, and the following call, made with no network, leaves it
        // stopped.
        glb_exoplay.play_stop_audio(0);
        offline();
        glb_exoplay.play_stop_audio(0);
        idle(1);
        assertEquals(1, playerState());
    }
}
