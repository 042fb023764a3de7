/*
 * UI tests that launch MainActivity, open a screen through the drawer and read the fragment's list
 * back row by row. openFromDrawer builds a fresh activity each time, so a second call shows the
 * screen anew with the files written since. The explorer tests walk folders and open, send and
 * delete files through row clicks, long-click menus and the yes button. The log test waits for
 * loading, then clears the log twice: once in place and once while leaving for the explorer.
 */
package cicero.brasil.clean_zap;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cicero.brasil.clean_zap.activity.MainActivity;
import cicero.brasil.clean_zap.configuracao.Configuracoes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The file explorer and the log, reached from MainActivity's drawer.
 */
public class DrawerScreensTest extends AppTestBase {

    private MainActivity activity;
    private ListView list;

    /**
     * Clicking the home item opens the drawer. Idling the main looper lets the fragment
     * transaction commit before the list is looked up.
     */
    private void openFromDrawer(int position) {
        activity = Robolectric.buildActivity(MainActivity.class, launcherIntent()).setup().get();
        shadowOf(activity).clickMenuItem(android.R.id.home);
        ListView drawer = activity.findViewById(R.id.list_slidermenu);
        drawer.performItemClick(drawer.getAdapter().getView(position, null, drawer), position, position);
        shadowOf(Looper.getMainLooper()).idle();
        list = activity.findViewById(R.id.list);
    }

    private List<String> rows() {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            rows.add(text(row(i), R.id.rowtext));
        return rows;
    }

    /**
     * Builds a new view for the row from the adapter rather than finding the one on screen.
     */
    private View row(int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void explorerListsEntersClimbsAndOpens() throws Exception {
        file("b_dir/inner.txt", 10, 1);
        file("A_dir/photo.jpg", 2048, 1);
        file("z.txt", 10, 1);
        file("c.mp3", 10, 1);
        file(".hidden", 10, 1);
        openFromDrawer(1);

        assertEquals("Explorador de arquivos", activity.getSupportActionBar().getTitle());
        // Folders come first with a trailing slash, and A_dir sorts before b_dir, so the order
        // ignores case; the hidden file is not expected.
        assertEquals(Arrays.asList("A_dir/", "b_dir/", "c.mp3", "z.txt"), rows());
        assertEquals(View.GONE, row(0).findViewById(R.id.row_size).getVisibility());
        // Folders hide the size field; the 10-byte file shows it as 10.0 b.
        assertEquals("10.0 b", text(row(3), R.id.row_size));
        assertFalse(text(row(3), R.id.row_time).isEmpty());
        assertEquals(R.drawable.ic_audio, shadowOf(((android.widget.ImageView) row(2).findViewById(R.id.imgFile)).getDrawable()).getCreatedFromResId());

        // Inside A_dir, two header rows, the storage path and ../, come before photo.jpg. So row 2
        // is the photo, which opens with ACTION_VIEW as image/jpeg.
        row(0).performClick();
        assertEquals(Arrays.asList(sdcard.getPath(), "../", "photo.jpg"), rows());
        row(2).performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("image/jpeg", view.getType());

        // Back first climbs to the parent folder; only at the top does it finish the activity.
        activity.onBackPressed();
        assertEquals(Arrays.asList("A_dir/", "b_dir/", "c.mp3", "z.txt"), rows());
        row(3).performLongClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        confirm();
        assertEquals(Arrays.asList("A_dir/", "b_dir/", "c.mp3"), rows());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void explorerSendsAndDeletesAFile() throws Exception {
        Configuracoes.setValueForPreferenceBoolean(RuntimeEnvironment.getApplication(), "INICIAR_PASTA_WAPP", true);
        openFromDrawer(1);
        // With the WhatsApp start folder on and no such folder yet, only the two header rows show.
        assertEquals(Arrays.asList(sdcard.getPath(), "../"), rows());

        file("WhatsApp/Media/WhatsApp Video/VID-1.mp4", 10, 1);
        file("WhatsApp/Media/WhatsApp Video/VID-2.mp4", 10, 1);
        openFromDrawer(1);
        assertEquals("Local: " + sdcard.getPath() + "/WhatsApp/", text(activity.getWindow().getDecorView(), R.id.path));
        // Each click enters the folder at row 2, the first row below the headers, ending in
        // WhatsApp Video.
        row(2).performClick();
        row(2).performClick();
        assertEquals(Arrays.asList(sdcard.getPath(), "../", "VID-1.mp4", "VID-2.mp4"), rows());

        row(2).performLongClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // Menu item 0 starts a chooser whose EXTRA_INTENT is the ACTION_SEND carrying the video's
        // MIME type.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("video/mp4", send.getType());

        row(2).performLongClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        confirm();
        assertEquals(Arrays.asList(sdcard.getPath(), "../", "VID-2.mp4"), rows());
        assertFalse(new File(sdcard, "WhatsApp/Media/WhatsApp Video/VID-1.mp4").exists());
        assertEquals("Arquivo excluído", snackbar());
    }

    @Test
    public void logShowsTheCleanersLogAndClearsIt() throws Exception {
        openFromDrawer(2);
        TextView log = activity.findViewById(R.id.textViewLog);
        // waitFor idles the main looper and sleeps until the log view is shown, giving the loading
        // task time.
        waitFor(() -> log.isShown());
        assertEquals("Nenhum registro de limpeza.", log.getText().toString());

        broadcast();
        openFromDrawer(2);
        TextView savedLog = activity.findViewById(R.id.textViewLog);
        waitFor(() -> savedLog.isShown());
        // A broadcast with no media enabled still writes a run. The screen text begins with Início
        // em, without the bold tag that the stored log has.
        assertTrue(savedLog.getText().toString().startsWith("Início em"));

        shadowOf(activity).clickMenuItem(R.id.action_delete_all);
        confirm();
        waitFor(() -> savedLog.getText().toString().equals("Nenhum registro de limpeza."));
        assertEquals("Log limpo", snackbar());

        // The log is cleared again and the user leaves for the explorer before the task ends.
        shadowOf(activity).clickMenuItem(R.id.action_delete_all);
        // The yes is clicked without idling, so the clear is still pending when the drawer
        // switches to the explorer.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ListView drawer = activity.findViewById(R.id.list_slidermenu);
        drawer.performItemClick(drawer.getAdapter().getView(1, null, drawer), 1, 1);
        activity.getFragmentManager().executePendingTransactions();
        // The clear still empties the file, and the later idle lets it finish while the explorer
        // stays shown.
        waitFor(() -> new File(cicero.brasil.clean_zap.util.Log.PATH_FILE_LOG).length() == 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Explorador de arquivos", activity.getSupportActionBar().getTitle());
    }
}
