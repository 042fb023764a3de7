/*
 * Starts MainActivity through the launcher intent and checks the first screen and the navigation
 * drawer. One test makes two image files, confirms that the launcher intent resolves to
 * MainActivity, and waits until all seven folder rows are in. The other test opens the drawer from
 * the action bar's home button and picks an entry. It drives the slide animation with slide()
 * until the drawer has settled.
 */
package cicero.brasil.clean_zap;

import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import cicero.brasil.clean_zap.activity.MainActivity;
import cicero.brasil.clean_zap.fragment.LogBaseFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTestBase {

    @Test
    public void launcherStartsHomeListOfStorageFolders() throws Exception {
        file("WhatsApp/Media/WhatsApp Images/IMG-1.jpg", 1024, 1);
        file("WhatsApp/Media/WhatsApp Images/IMG-2.jpg", 1024, 1);

        // The manifest must send the launcher intent to MainActivity.
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launcherIntent(), 0);
        assertEquals(MainActivity.class.getName(), launcher.activityInfo.name);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcherIntent()).setup().get();
        ListView list = activity.findViewById(R.id.listView);
        // Rows arrive after an asynchronous load; seven is the full set of folders.
        waitFor(() -> list.getAdapter().getCount() == 7);
        // 1024 + 1024 bytes read as 2.0 KB.
        assertTrue(screen(activity).contains("2 arquivos       2.0 KB"));
        assertEquals("Início", activity.getSupportActionBar().getTitle());
        assertEquals("WhatsApp ocupa: 2.0 KB", ((TextView) activity.findViewById(R.id.textViewSizeWhatsApp)).getText().toString());
    }

    /** Lets the drawer slide: the host draws a frame every 50 ms. */
    private static void slide(View view) {
        // A bitmap the size of the window, for each frame to draw into.
        Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
        // Twenty steps of 50 ms cover one second of animation.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            view.draw(canvas);
        }
    }

    @Test
    public void drawerOpensFromHomeAndSwapsScreens() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcherIntent()).setup().get();
        DrawerLayout drawerLayout = activity.findViewById(R.id.drawer_layout);
        View drawer = activity.findViewById(R.id.drawer);

        shadowOf(activity).clickMenuItem(android.R.id.home);
        slide(activity.getWindow().getDecorView());
        assertTrue(drawerLayout.isDrawerOpen(drawer));

        ListView items = activity.findViewById(R.id.list_slidermenu);
        // Position 2 of the drawer list is the cleaning log; the call passes the item's view,
        // position and id, as a real tap would.
        items.performItemClick(items.getAdapter().getView(2, null, items), 2, 2);
        slide(activity.getWindow().getDecorView());
        // After the pick, the drawer is closed, the title has changed and the frame holds a
        // LogBaseFragment.
        assertFalse(drawerLayout.isDrawerOpen(drawer));
        assertEquals("Log de limpeza", activity.getSupportActionBar().getTitle());
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.frame_container) instanceof LogBaseFragment);
    }
}
