/*
 * Opens MediaViewActivity with a media type extra, as a home row does, and checks the listing, the
 * filter menu, selection, deleting, sharing and back handling. images() writes three JPEGs, two
 * received and one in Sent. open() waits until the expected number of rows is in and the list is
 * visible. A long press starts selection, after which taps toggle rows instead of opening files,
 * and the selection bar's buttons act on what is selected.
 */
package cicero.brasil.clean_zap;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

import cicero.brasil.clean_zap.activity.MediaViewActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The media viewer as a Home row opens it, over the media store stand-in. Native graphics, so
 * that the platform makes the thumbnails from the served files.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MediaViewActivityTest extends AppTestBase {

    private MediaViewActivity activity;
    private ListView list;

    /**
     * Each call builds a new activity and replaces both fields, so the helpers always read the
     * latest activity.
     */
    private void open(String tipoMidia, int rows) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MediaViewActivity.class);
        intent.putExtra("tipo_midia", tipoMidia);
        ActivityController<MediaViewActivity> controller = Robolectric.buildActivity(MediaViewActivity.class, intent).setup();
        activity = controller.get();
        list = activity.findViewById(R.id.listView);
        // The list loads asynchronously and is shown only when it is done; waiting for both keeps
        // reads from seeing a half-built list.
        waitFor(() -> list.getAdapter().getCount() == rows && list.getVisibility() == View.VISIBLE);
    }

    private void images() throws Exception {
        // The third argument sets the row order: the listing puts 1, 2, 3 from first to last, that
        // is IMG-new, IMG-sent, IMG-old.
        jpeg("WhatsApp/Media/WhatsApp Images/IMG-old.jpg", 3);
        jpeg("WhatsApp/Media/WhatsApp Images/IMG-new.jpg", 1);
        jpeg("WhatsApp/Media/WhatsApp Images/Sent/IMG-sent.jpg", 2);
        open("Image", 3);
    }

    private View row(int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private String title(int position) {
        return ((TextView) row(position).findViewById(R.id.text)).getText().toString();
    }

    private View selectionBar() {
        return activity.findViewById(R.id.relativeLayoutSelects);
    }

    private static void animate() {
        // One second of main-looper time lets the selection bar's hide animation end before its
        // visibility is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void listsFolderNewestFirstWithSentMarks() throws Exception {
        images();

        assertEquals(Arrays.asList("IMG-new.jpg", "IMG-sent.jpg", "IMG-old.jpg"), Arrays.asList(title(0), title(1), title(2)));
        assertEquals("Imagens", activity.getSupportActionBar().getTitle());
        // Row 1 is the file in Sent, marked by its type icon.
        assertEquals(View.VISIBLE, row(1).findViewById(R.id.imageTipo).getVisibility());
        // The thumbnail is decoded from the file, which needs native graphics.
        assertNotNull(((android.widget.ImageView) row(0).findViewById(R.id.image)).getDrawable());
    }

    @Test
    public void filterMenuShowsReceivedOrSentOnly() throws Exception {
        images();

        // The received filter keeps the two files placed directly in the folder, in the same
        // order; the sent filter keeps only the one in Sent.
        shadowOf(activity).clickMenuItem(R.id.action_recebidos);
        waitFor(() -> list.getAdapter().getCount() == 2 && list.getVisibility() == View.VISIBLE);
        assertEquals(Arrays.asList("IMG-new.jpg", "IMG-old.jpg"), Arrays.asList(title(0), title(1)));

        shadowOf(activity).clickMenuItem(R.id.action_enviados);
        waitFor(() -> list.getAdapter().getCount() == 1 && list.getVisibility() == View.VISIBLE);
        assertEquals("IMG-sent.jpg", title(0));
    }

    @Test
    public void tapOpensFileAndLongPressSelects() throws Exception {
        images();

        // With nothing selected, a tap opens the file with ACTION_VIEW.
        row(0).performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertTrue(view.getData().getPath().endsWith("IMG-new.jpg"));

        // The long press selects row 0 and shows the bar; a tap on row 1 then adds it, making two.
        row(0).performLongClick();
        assertEquals(View.VISIBLE, selectionBar().getVisibility());
        row(1).performClick();
        assertEquals("2 itens selecionados", ((TextView) activity.findViewById(R.id.textViewSelects)).getText().toString());

        // Tapping both rows again empties the selection, which hides the bar; none of these taps
        // starts an activity.
        row(1).performClick();
        row(0).performClick();
        animate();
        assertEquals(View.GONE, selectionBar().getVisibility());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void deletesSelectedFiles() throws Exception {
        images();
        // Selects IMG-new and IMG-old, the two received files, so only IMG-sent is left.
        row(0).performLongClick();
        row(2).performClick();

        activity.findViewById(R.id.btnExcluir).performClick();
        confirm();
        waitFor(() -> list.getAdapter().getCount() == 1);

        assertEquals("IMG-sent.jpg", title(0));
        assertEquals("2 arquivos excluídos", snackbar());
        assertEquals(1, new File(sdcard, "WhatsApp/Media/WhatsApp Images/Sent").list().length);
        assertEquals(0, new File(sdcard, "WhatsApp/Media/WhatsApp Images").listFiles(File::isFile).length);

        // A folder that can't be written keeps its file, and the user is told so.
        File sent = new File(sdcard, "WhatsApp/Media/WhatsApp Images/Sent");
        // The unlock in finally runs even if a wait fails, so the folder is not left read-only.
        lock(sent, true);
        try {
            row(0).performLongClick();
            activity.findViewById(R.id.btnExcluir).performClick();
            confirm();
            // The row leaves the list even though the delete failed; the toast and the file still
            // on disk show the failure.
            waitFor(() -> list.getAdapter().getCount() == 0);
        } finally {
            lock(sent, false);
        }
        assertEquals("Erro ao excluir", ShadowToast.getTextOfLatestToast());
        assertTrue(new File(sent, "IMG-sent.jpg").exists());
    }

    /** Root writes past permissions, so the folder is made immutable too where chattr can. */
    private static void lock(File dir, boolean locked) throws Exception {
        // Sets the permission bit first, then waits for the chattr process to end before the test
        // goes on.
        dir.setWritable(!locked);
        new ProcessBuilder("chattr", locked ? "+i" : "-i", dir.getPath()).start().waitFor();
    }

    @Test
    public void sharesOneSelectedItemOnly() throws Exception {
        images();
        // Row 1 is IMG-sent; sharing one selected item starts a chooser that wraps an ACTION_SEND
        // with the file as its stream.
        row(1).performLongClick();

        activity.findViewById(R.id.btnShare).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("IMG-sent.jpg"));

        // A second item is added; with two selected, share starts nothing and asks for one.
        row(0).performClick();
        activity.findViewById(R.id.btnShare).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("Selecione apenas um item para compartilhar.", snackbar());
    }

    @Test
    public void buttonLabelsBackAndTheSelectionTip() throws Exception {
        images();
        // The first open shows a tip on how to select.
        assertEquals("Toque e segure um item para selecioná-lo.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        row(0).performLongClick();
        // Long-pressing a bar button shows its label as a toast.
        activity.findViewById(R.id.btnExcluir).performLongClick();
        assertEquals("Excluir", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.btnShare).performLongClick();
        assertEquals("Compartilhar", ShadowToast.getTextOfLatestToast());

        // The first back ends the selection and keeps the activity; only the second back finishes
        // it.
        activity.onBackPressed();
        animate();
        assertEquals(View.GONE, selectionBar().getVisibility());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());

        // Clears the recorded dialog so a new one would show up; the tip does not appear on a
        // second open.
        ShadowAlertDialog.reset();
        open("Image", 3);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void voiceNotesComeFromTheFolder() throws Exception {
        // Voice notes sit one folder down, and the third argument again sets the row order.
        file("WhatsApp/Media/WhatsApp Voice Notes/201607/PTT-1.opus", 10, 2);
        file("WhatsApp/Media/WhatsApp Voice Notes/201607/PTT-2.opus", 10, 1);
        file("WhatsApp/Media/WhatsApp Voice Notes/201607/PTT-3.opus", 10, 1);
        open("VoiceNote", 3);

        row(1).performLongClick();
        activity.findViewById(R.id.btnExcluir).performClick();
        confirm();
        // Waits for any change in the count, then checks that exactly one row and one file went.
        waitFor(() -> list.getAdapter().getCount() != 3);

        assertEquals(2, list.getAdapter().getCount());
        assertEquals(2, new File(sdcard, "WhatsApp/Media/WhatsApp Voice Notes/201607").list().length);
    }
}
