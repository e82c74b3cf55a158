package solbevik.app22;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import hoststandin.HostDownloadManager;
import hoststandin.PacedAudioTrack;
import webstandin.WebStandIn;

/**
 * The start command: launches MainActivity under Robolectric as Android would, with the web
 * stand-in serving the remote pages and streams, keeps the main looper and its clock running for
 * a while, then prints what the screen shows and saves the window as target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {PacedAudioTrack.class, HostDownloadManager.class})
public class StartApp {
    // Each second is ten looper steps of 100 ms, so 20 gives 200 steps and 20 s of looper time.
    private static final int SECONDS = 20;

    // Exits 0 when the test passes and 1 otherwise, with each failure's stack trace on standard
    // error.
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(StartApp.class);
        for (Failure f : result.getFailures()) System.err.println(f.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        // Started before the activity is built, so the proxy and trust-store properties are
        // already set when the app makes its first request.
        WebStandIn.start();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (int i = 0; i < SECONDS * 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        System.out.println("Toolbar: " + toolbar.getTitle());
        System.out.println("Screen:");
        printTexts(activity.findViewById(R.id.container1), "  ");
        System.out.println("Drawer:");
        // navigationView is a static field. Hidden drawer items are skipped.
        Menu menu = MainActivity.navigationView.getMenu();
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.isVisible()) System.out.println("  " + item.getTitle());
        }
        int state = glb_exoplay.md_player.getPlaybackState();
        // Index 0 is empty because the player's states run from 1 to 4. For example, state 3 with
        // play-when-ready set prints "ready (playing)".
        String[] names = {"", "idle", "buffering", "ready", "ended"};
        System.out.println("Radio: " + glb_exoplay.file_url + " " + names[state]
                + (state == 3 && glb_exoplay.md_player.getPlayWhenReady() ? " (playing)" : ""));
        System.out.println("Toolbar button: " + activity.playMenu.getActionView().getContentDescription());
        // This is the most recent dialog Robolectric recorded, which may be an ad's dialog. Its
        // message is printed only while the dialog is still showing.
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog: " + shadowOf(dialog).getMessage());
        }
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size. With native graphics mode, draw renders
        // real pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory. If target does not exist,
        // FileOutputStream throws and the test fails.
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Window saved as " + png.getPath());
        glb_exoplay.md_player.release();
    }

    // Walks the tree depth first and prints each TextView that isShown, meaning it and all its
    // ancestors are visible. Buttons are TextViews, so their labels print too. The indent stays
    // the same at every depth, so the output is flat.
    private static void printTexts(View view, String indent) {
        if (view instanceof TextView && view.isShown()) System.out.println(indent + ((TextView) view).getText());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i), indent);
        }
    }
}
