/*
 * Tests of the automatic cleaner. Each test stores per-media-type settings through
 * ConfigCleanService or app preferences through Configuracoes, and writes files of chosen size and
 * age under the WhatsApp media folders. It then sends the receiver's broadcast and checks which
 * files remain, which notifications were posted and what the log holds. broadcast waits for the
 * cleaner's background task, so the checks run after it ends. Two more tests cover saving and
 * reloading the settings with the backup agent, and the tables that turn indexes into days and
 * bytes.
 */
package cicero.brasil.clean_zap;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import cicero.brasil.clean_zap.configuracao.ConfigCleanService;
import cicero.brasil.clean_zap.configuracao.Configuracoes;
import cicero.brasil.clean_zap.file.MediaWhatsAppManager;
import cicero.brasil.clean_zap.model.ConfigCleanItem;
import cicero.brasil.clean_zap.model.FileItem;
import cicero.brasil.clean_zap.service.CleanBackupAgent;
import cicero.brasil.clean_zap.util.Log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The automatic cleaner as Android runs it: settings saved through ConfigCleanService, then a
 * broadcast to the receiver that the manifest registers.
 */
public class CleanBroadcastReceiverTest extends AppTestBase {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Takes table indexes, not values: interval index 2 means 3 days, and size index 8 gives a
     * tamMax of -1, per intervalAndSizeTables.
     */
    private void enable(FileItem.TipoMidia tipoMidia, int intervalIndex, int sizeIndex, int foldersIndex) {
        ConfigCleanService config = new ConfigCleanService(app);
        config.savePrefenceBoolean(tipoMidia, ConfigCleanService.KEY_ENABLE, true);
        config.savePrefenceInt(tipoMidia, ConfigCleanService.KEY_INTERVAL, intervalIndex);
        config.savePrefenceInt(tipoMidia, ConfigCleanService.KEY_MAX_LENTGH, sizeIndex);
        config.savePrefenceInt(tipoMidia, ConfigCleanService.KEY_OPERATION_FOLDERS, foldersIndex);
    }

    /**
     * Null when nothing was posted under that id.
     */
    private Notification notification(int id) {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    @Test
    public void broadcastDeletesOldFilesOfEnabledTypesLogsAndNotifies() throws Exception {
        // Only images are enabled, with a 3-day interval. So the 5-day-old image goes, the
        // 1-day-old image stays, and the 40-day-old video stays because videos are not enabled.
        enable(FileItem.TipoMidia.Image, 2, 8, 0);
        File old = file("WhatsApp/Media/WhatsApp Images/IMG-old.jpg", 100, 5);
        File recent = file("WhatsApp/Media/WhatsApp Images/IMG-new.jpg", 100, 1);
        File video = file("WhatsApp/Media/WhatsApp Video/VID-old.mp4", 100, 40);

        broadcast();

        assertFalse(old.exists());
        assertTrue(recent.exists());
        assertTrue(video.exists());
        assertEquals("1 arquivos excluídos", notification(App.NOTIFY_SERVICE_DELETE_FILES).extras.getString(Notification.EXTRA_TEXT));
        String log = Log.readLog().toString();
        assertTrue(log.startsWith("<b>Início em"));
        assertTrue(log.contains("Excluídos:  1"));
        assertTrue(log.contains("Fim em"));
    }

    @Test
    public void logSettingsKeepFileLinesAndEarlierRunsAndNotificationCanBeOff() throws Exception {
        enable(FileItem.TipoMidia.Image, 0, 8, 0);
        file("WhatsApp/Media/WhatsApp Images/IMG-old.jpg", 100, 5);
        // With these three switches off, the assertions expect a log line per deleted file,
        // earlier runs kept, and a note that the notice is off instead of a posted notice.
        Configuracoes.setValueForPreferenceBoolean(app, "APENAS_TOTALIZADORES", false);
        Configuracoes.setValueForPreferenceBoolean(app, "APENAS_LOG_ULTIMA_EXECUCAO", false);
        Configuracoes.setValueForPreferenceBoolean(app, "NOTIFICAR_EXCLUSAO", false);

        broadcast();
        // The second run finds nothing left to delete but still writes its own start line.
        broadcast();

        String log = Log.readLog().toString();
        assertTrue(log.contains("Arquivo: <b>" + new File(sdcard, "WhatsApp/Media/WhatsApp Images/IMG-old.jpg").getAbsolutePath()));
        // n occurrences split the text into n + 1 pieces, so two runs give 3 - 1 = 2.
        assertEquals(2, log.split("Início em").length - 1);
        assertTrue(log.contains("Notificação desabilitada"));
        assertNull(notification(App.NOTIFY_SERVICE_DELETE_FILES));
    }

    @Test
    public void priorityAndFolderModeChooseTheFiles() throws Exception {
        // Audio is set with interval index 0 (1 day), size index 0 (1 MB) and folders index 2.
        // received lies outside Sent, and the assertions expect it to survive all three runs.
        enable(FileItem.TipoMidia.Audio, 0, 0, 2);
        File bigOld = file("WhatsApp/Media/WhatsApp Audio/Sent/AUD-1.mp3", 2 * 1048576, 3);
        File smallOld = file("WhatsApp/Media/WhatsApp Audio/Sent/AUD-2.mp3", 100, 3);
        File bigNew = file("WhatsApp/Media/WhatsApp Audio/Sent/AUD-3.mp3", 2 * 1048576, 0);
        File received = file("WhatsApp/Media/WhatsApp Audio/AUD-4.mp3", 2 * 1048576, 3);

        // Priority 0 removes only the file that is both older than a day and over 1 MB; smallOld
        // is too small and bigNew too new.
        Configuracoes.setValueForPreferenceString(app, "PRIORIDADE_EXCLUSAO", "0");
        broadcast();
        assertFalse(bigOld.exists());
        assertTrue(smallOld.exists() && bigNew.exists() && received.exists());

        // Priority 2 then removes bigNew even though it is 0 days old, leaving the small old file.
        Configuracoes.setValueForPreferenceString(app, "PRIORIDADE_EXCLUSAO", "2");
        broadcast();
        assertFalse(bigNew.exists());
        assertTrue(smallOld.exists() && received.exists());

        // Priority 1 removes smallOld even though it is only 100 bytes.
        Configuracoes.setValueForPreferenceString(app, "PRIORIDADE_EXCLUSAO", "1");
        broadcast();
        assertFalse(smallOld.exists());
        assertTrue(received.exists());
    }

    @Test
    public void storageNotificationOnlyInTheNamedBand() throws Exception {
        file("WhatsApp/Media/WhatsApp Images/IMG-1.jpg", 100, 1);
        double used = 100 - new MediaWhatsAppManager(app).getPercFreeSpaceSdCard();
        // Maps the used percentage to the level that should alert: 50 to 70 is 1, 71 to 90 is 2,
        // above 90 is 3. For example, 80% used gives 2.
        int band = (used >= 50 && used <= 70) ? 1 : (used >= 71 && used <= 90) ? 2 : (used > 90) ? 3 : 0;

        for (int level = 0; level <= 3; level++) {
            ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
            Configuracoes.setValueForPreferenceString(app, "NOTIFICAR_OCUPACAO_WAPP", String.valueOf(level));
            broadcast();
            Notification alert = notification(App.NOTIFY_SERVICE_SDCARD_MEMORY);
            // Only the level equal to the band alerts, and level 0 never does.
            if (level != 0 && level == band)
                assertEquals("O cartão de memória está com " + App.numFormat.format(used) + "% ocupados", alert.extras.getString(Notification.EXTRA_TEXT));
            else
                assertNull(alert);
        }
    }

    @Test
    public void nomediaFilesGoFirst() throws Exception {
        // No media type is enabled here, yet the assertions expect both empty .nomedia files, one
        // received and one in a Sent folder, to be removed by one run.
        File received = file("WhatsApp/Media/WhatsApp Images/.nomedia", 0, 1);
        File sent = file("WhatsApp/Media/WhatsApp Video/Sent/.nomedia", 0, 1);
        broadcast();
        assertFalse(received.exists());
        assertFalse(sent.exists());
    }

    @Test
    public void settingsAreSavedAndLoadedPerTypeAndBackedUp() throws Exception {
        ConfigCleanService config = new ConfigCleanService(app);
        // Entry 1 is the video setting; interval index 7 is 15 days, and size index 3 is 6 MB,
        // which is 6291456 bytes.
        ConfigCleanItem video = config.getConfigCleanItemList().get(1);
        video.setEnable(true);
        video.setIntervaloIndex(7);
        video.setMaxTamIndex(3);
        config.setNotify(true);
        config.savePreferences();

        ConfigCleanService loaded = new ConfigCleanService(app);
        assertEquals(1, loaded.getConfigCleanItemListEnabled().size());
        ConfigCleanItem item = loaded.getConfigCleanItemListEnabled().get(0);
        assertEquals(FileItem.TipoMidia.Video, item.getTipoMidia());
        assertEquals(15, item.getIntervalo());
        assertEquals(6 * 1048576F, item.getTamMax(), 0);
        assertEquals(R.string.videos, item.getIdTextTitle());
        assertTrue(loaded.isNotify());

        // The manifest must name the backup agent, and creating the agent must not throw.
        assertEquals(CleanBackupAgent.class.getName(), app.getApplicationInfo().backupAgentName);
        Robolectric.buildBackupAgent(CleanBackupAgent.class).create();
    }

    @Test
    public void intervalAndSizeTables() {
        ConfigCleanItem item = new ConfigCleanItem();
        int[] days = {1, 2, 3, 4, 5, 6, 7, 15, 30};
        for (int i = 0; i < days.length; i++) {
            item.setIntervaloIndex(i);
            assertEquals(days[i], item.getIntervalo());
        }
        float[] mb = {1, 2, 4, 6, 8, 10, 15, 20};
        for (int i = 0; i < mb.length; i++) {
            item.setMaxTamIndex(i);
            assertEquals(mb[i] * 1048576F, item.getTamMax(), 0);
        }
        item.setMaxTamIndex(8);
        assertEquals(-1, item.getTamMax(), 0);
    }
}
