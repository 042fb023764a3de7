/*
 * Drives MainActivity's home list over files made on the test storage, and checks what each of its
 * seven folder rows shows and does. The helpers build the files, start the activity and wait until
 * the list is filled and its content view is visible. Row views are read straight from the
 * adapter, so each check sees what the adapter would draw. Tests change state through row clicks,
 * the options menu and alert dialogs, and call start() again where a new activity must read back
 * what the last one saved.
 */
package cicero.brasil.clean_zap;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.Menu;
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
import cicero.brasil.clean_zap.activity.MediaViewActivity;
import cicero.brasil.clean_zap.configuracao.Configuracoes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home list as MainActivity shows it at start, on a storage with files of several kinds,
 * received and sent.
 */
public class HomeFragmentTest extends AppTestBase {

    private MainActivity activity;
    private ListView list;

    /**
     * Fills four of the seven folders: Imagens gets 1024 + 1024 bytes received and 2048 sent, 4096
     * in all; Vídeos one 8192-byte file; Notas de voz an empty folder; Backups one 512-byte file.
     * Áudios, Imagens de perfil and Papéis de parede get no folder at all, so the empty case and
     * the missing case can be told apart.
     */
    private void files() throws Exception {
        file("WhatsApp/Media/WhatsApp Images/IMG-1.jpg", 1024, 1);
        file("WhatsApp/Media/WhatsApp Images/IMG-2.jpg", 1024, 1);
        file("WhatsApp/Media/WhatsApp Images/Sent/IMG-3.jpg", 2048, 1);
        file("WhatsApp/Media/WhatsApp Video/VID-1.mp4", 8192, 1);
        new File(sdcard, "WhatsApp/Media/WhatsApp Voice Notes").mkdirs();
        file("WhatsApp/Databases/msgstore.db.crypt8", 512, 1);
    }

    private void start() {
        // Builds a new activity on each call, so a second call reads whatever the previous
        // activity stored in preferences.
        activity = Robolectric.buildActivity(MainActivity.class, launcherIntent()).setup().get();
        list = activity.findViewById(R.id.listView);
        // The list fills after an asynchronous load, so reading it before loaded() holds would
        // find an empty adapter.
        waitFor(this::loaded);
    }

    private boolean loaded() {
        return list.getAdapter().getCount() > 0 && activity.findViewById(R.id.content).getVisibility() == View.VISIBLE;
    }

    private void waitForEmptyImages() {
        // After a delete the list reloads; row 0 (Imagens) reading zero files and 0MB shows that
        // the reload is done.
        waitFor(() -> loaded() && text(0, R.id.textViewMidiaPerfil).equals("0 arquivos       0MB"));
    }

    private View row(int position) {
        // A null convertView makes the adapter inflate a new row on each call, so clicks and reads
        // act on that one view only.
        return list.getAdapter().getView(position, null, list);
    }

    private String text(int position, int id) {
        return ((TextView) row(position).findViewById(id)).getText().toString();
    }

    private List<String> titles() {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            titles.add(text(i, R.id.textViewTitle));
        return titles;
    }

    private static String message() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void listsEachFolderWithCountAndSize() throws Exception {
        files();
        start();

        assertEquals(Arrays.asList("Imagens", "Vídeos", "Áudios", "Notas de voz", "Imagens de perfil", "Papéis de parede", "Backups de conversas"), titles());
        // 2 received + 1 sent files, and 4096 bytes shown as 4.0 KB.
        assertEquals("3 arquivos       4.0 KB", text(0, R.id.textViewMidiaPerfil));
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.btnDeletePerfil).getVisibility());
        assertEquals(activity.getResources().getColor(R.color.blue_600), ((TextView) row(0).findViewById(R.id.textViewTitle)).getCurrentTextColor());

        // Notas de voz exists but is empty, so its row has no delete button and a grey title
        // instead of the blue of row 0.
        assertEquals("0 arquivos       0MB", text(3, R.id.textViewMidiaPerfil));
        assertEquals(View.INVISIBLE, row(3).findViewById(R.id.btnDeletePerfil).getVisibility());
        assertEquals(activity.getResources().getColor(R.color.grey_500), ((TextView) row(3).findViewById(R.id.textViewTitle)).getCurrentTextColor());
        // 512 bytes stay in bytes and are shown as 512.0 b.
        assertEquals("1 arquivos       512.0 b", text(6, R.id.textViewMidiaPerfil));
    }

    @Test
    public void snackbarsOfNewFilesAndMissingWhatsApp() throws Exception {
        files();
        // A stored total of 2 against the five files that files() makes gives 5 − 2 = 3 new ones.
        Configuracoes.setValueForPreferenceInteger(RuntimeEnvironment.getApplication(), "NUM_TOTAL_FILES", 2);
        start();
        assertEquals("3 novos arquivos desde a última verificação", snackbar());

        // The second start no longer reports new files; its snackbar says instead that the package
        // is absent.
        start();
        assertEquals("O WhatsApp não está instalado neste aparelho.", snackbar());

        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        // Registering a package named com.whatsapp is enough for the next start to drop the
        // warning.
        shadowOf(activity.getPackageManager()).installPackage(whatsApp);
        start();
        // Idles the main looper so that any pending snackbar would be on screen before the texts
        // are read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(screen(activity).contains("O WhatsApp não está instalado neste aparelho."));
    }

    @Test
    public void missingWhatsAppFolderClosesTheApp() {
        // No files were made, so the WhatsApp folder is missing; start() is not used because the
        // list never loads.
        activity = Robolectric.buildActivity(MainActivity.class, launcherIntent()).setup().get();
        assertEquals("A pasta do WhatsApp não foi encontrada. O aplicativo será fechado.", message());
        confirm();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void rowTapsAndLongPress() throws Exception {
        files();
        start();

        // A long press explains the folder; taps on a missing folder (Áudios) or an empty one
        // (Notas de voz) only show a snackbar.
        row(1).performLongClick();
        assertEquals("Vídeos recebidos e enviados nas conversas.", snackbar());
        row(2).performClick();
        assertEquals("Esta pasta não existe.", snackbar());
        row(3).performClick();
        assertEquals("Esta pasta já está limpa.", snackbar());

        // Only a folder that holds files opens the viewer, and it passes its media type as an
        // extra.
        row(0).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaViewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("Image", intent.getStringExtra("tipo_midia"));
    }

    @Test
    public void sortMenuChecksSavesAndReorders() throws Exception {
        files();
        start();
        // Index i of options is both the value stored under ORDENAR_ITENS and the index into
        // firstRow and lastRow.
        int[] options = {R.id.action_padrao, R.id.action_com_conteudo, R.id.action_sem_conteudo, R.id.action_maior_num_arquivos,
                R.id.action_menor_num_arquivos, R.id.action_maior_espaco_ocupado, R.id.action_menor_espaco_ocupado};
        // These are the expected first and last titles for each option. For largest space first,
        // Vídeos (8192 bytes) leads; for fewest files, Áudios, whose folder is missing, leads.
        String[] firstRow = {"Imagens", "Imagens", "Áudios", "Imagens", "Áudios", "Vídeos", "Áudios"};
        String[] lastRow = {"Backups de conversas", "Papéis de parede", "Backups de conversas", "Papéis de parede", "Imagens", "Papéis de parede", "Vídeos"};

        // Going from the last option back to the first makes each click change the order, and the
        // loop ends on the default.
        for (int i = options.length - 1; i >= 0; i--) {
            shadowOf(activity).clickMenuItem(options[i]);
            waitFor(this::loaded);
            Menu menu = shadowOf(activity).getOptionsMenu();
            assertTrue(menu.findItem(options[i]).isChecked());
            assertEquals(String.valueOf(i), Configuracoes.getValueForPreferenceString(activity, "ORDENAR_ITENS", null));
            assertEquals(firstRow[i], titles().get(0));
            assertEquals(lastRow[i], titles().get(6));
        }

        // The choice must outlive the activity: a new one starts with the same item checked and
        // the default unchecked.
        shadowOf(activity).clickMenuItem(R.id.action_maior_espaco_ocupado);
        start();
        assertTrue(shadowOf(activity).getOptionsMenu().findItem(R.id.action_maior_espaco_ocupado).isChecked());
        assertFalse(shadowOf(activity).getOptionsMenu().findItem(R.id.action_padrao).isChecked());
    }

    @Test
    public void deletesOneFolderReceivedAndSent() throws Exception {
        files();
        start();

        // Backups get their own warning; the negative button keeps the 512-byte file, which the
        // last assertion checks.
        row(6).findViewById(R.id.btnDeletePerfil).performClick();
        assertEquals("Os backups guardam suas conversas. Deseja mesmo excluí-los?", message());
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        row(0).findViewById(R.id.btnDeletePerfil).performClick();
        assertEquals("Deseja excluir todos os arquivos desta pasta?", message());
        // Confirming deletes the received files and the files in Sent, 2 + 1 = 3, while the
        // folders themselves stay.
        confirm();
        waitForEmptyImages();

        assertEquals("3 arquivos excluídos", snackbar());
        assertEquals(0, new File(sdcard, "WhatsApp/Media/WhatsApp Images").listFiles(File::isFile).length);
        assertEquals(0, new File(sdcard, "WhatsApp/Media/WhatsApp Images/Sent").list().length);
        assertEquals(1, new File(sdcard, "WhatsApp/Databases").list().length);
    }

    @Test
    public void deletesAllAndWarnsOfFilesLeft() throws Exception {
        files();
        // A file in a folder that none of the seven rows covers.
        File document = file("WhatsApp/Media/WhatsApp Documents/DOC-1.pdf", 100, 1);
        start();

        // Delete all empties every row's folder but keeps the document, and the closing snackbar
        // reports that files remain.
        shadowOf(activity).clickMenuItem(R.id.action_delete_all);
        assertEquals("Deseja excluir os arquivos de todas as pastas?", message());
        confirm();
        waitForEmptyImages();

        assertEquals("Restaram arquivos na pasta do WhatsApp que não são mídia.", snackbar());
        assertEquals(0, new File(sdcard, "WhatsApp/Media/WhatsApp Images/Sent").list().length);
        assertEquals(0, new File(sdcard, "WhatsApp/Media/WhatsApp Video").list().length);
        assertEquals(0, new File(sdcard, "WhatsApp/Databases").list().length);
        assertTrue(document.exists());
    }
}
