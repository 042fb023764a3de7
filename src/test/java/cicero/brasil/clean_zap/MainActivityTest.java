package cicero.brasil.clean_zap;

import android.content.pm.ResolveInfo;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;

import cicero.brasil.clean_zap.activity.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class MainActivityTest extends AppTestBase {

    @Test
    public void launcherStartsHomeListOfStorageFolders() throws Exception {
        file("WhatsApp/Media/WhatsApp Images/IMG-1.jpg", 1024, 1);
        file("WhatsApp/Media/WhatsApp Images/IMG-2.jpg", 1024, 1);

        ResolveInfo launcher = org.robolectric.RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launcherIntent(), 0);
        assertEquals(MainActivity.class.getName(), launcher.activityInfo.name);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcherIntent()).setup().get();
        ListView list = activity.findViewById(R.id.listView);
        waitFor(() -> list.getAdapter().getCount() == 7);
        assertTrue(screen(activity).contains("2 arquivos       2.0 KB"));
    }
}
