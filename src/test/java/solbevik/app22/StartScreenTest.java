package solbevik.app22;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.Menu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartScreenTest {
    @Test
    public void startShowsCardsDrawerAndPlayButton() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(a.findViewById(R.id.crd01));
        assertNotNull(a.findViewById(R.id.crd02));
        assertNotNull(a.findViewById(R.id.crd05));
        assertNotNull(a.findViewById(R.id.crd06));
        Menu m = MainActivity.navigationView.getMenu();
        assertTrue(m.findItem(R.id.nav_lib).isVisible());
        assertNotNull(a.playMenu.getActionView());
    }
}
