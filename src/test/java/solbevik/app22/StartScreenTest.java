/*
 * Checks the start screen right after launch: its cards, drawer items, banner and toolbar button.
 * It also checks that the wake lock taken during setup is released by destroy.
 */
package solbevik.app22;

import static org.junit.Assert.*;

import android.os.PowerManager;
import android.view.Menu;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPowerManager;

public class StartScreenTest extends AppTest {
    @Test
    public void startShowsCardsDrawerBannerAndPlayButton() {
        launch();
        assertTrue(MainActivity.fragment instanceof FrgStart);
        assertEquals("About", ((TextView) child(activity.findViewById(R.id.crd01), 0)).getText().toString());
        assertEquals("Radio", ((TextView) child(activity.findViewById(R.id.crd02), 0)).getText().toString());
        assertNotNull(activity.findViewById(R.id.crd05));
        assertNotNull(activity.findViewById(R.id.crd06));
        Menu m = MainActivity.navigationView.getMenu();
        assertTrue(m.findItem(R.id.nav_lib).isVisible());
        assertTrue(m.findItem(R.id.nav_end).isVisible());
        // In these tests the banner's AdView is a TextView whose text reads Ad.
        TextView banner = (TextView) child(activity.findViewById(R.id.banner_container), 0);
        assertTrue(banner instanceof com.google.android.gms.ads.AdView);
        assertEquals("Ad", banner.getText().toString());
        // Right after launch the radio is still loading, so the button shows Loading.
        assertEquals("Loading", toolbarButton());
    }

    @Test
    public void screenIsKeptOnUntilTheActivityIsDestroyed() {
        // The activity is built without launch(), because the wake lock is taken during setup and
        // no idling is needed.
        ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock.isHeld());
        // The lock is released only with destroy, after pause and stop.
        app.pause().stop().destroy();
        assertFalse(lock.isHeld());
    }
}
