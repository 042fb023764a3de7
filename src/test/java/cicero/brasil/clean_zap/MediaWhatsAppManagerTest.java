/*
 * Builds a MediaWhatsAppManager over files written to the test storage and checks the FileItem it
 * returns for a media type. It also checks the static size formatters and the Math rounding
 * helpers. getFileItemInfo takes a type, a load mode or null, and a flag. The tests compare its
 * counts, byte sums and strings with sums worked out by hand.
 */
package cicero.brasil.clean_zap;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import cicero.brasil.clean_zap.file.MediaWhatsAppManager;
import cicero.brasil.clean_zap.model.FileItem;
import cicero.brasil.clean_zap.util.Math;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * The counts, sizes and formats that the home list and the cleaner rest on.
 */
public class MediaWhatsAppManagerTest extends AppTestBase {

    /**
     * Sorted so that lists compare by content, whatever order the manager returns.
     */
    private static List<String> names(List<File> files) {
        List<String> names = new ArrayList<>();
        for (File file : files)
            names.add(file.getName());
        java.util.Collections.sort(names);
        return names;
    }

    @Test
    public void countsMediaReceivedAndSentApartFromOtherFiles() throws Exception {
        file("WhatsApp/Media/WhatsApp Audio/AUD-1.mp3", 3000, 1);
        file("WhatsApp/Media/WhatsApp Audio/2016/AUD-2.m4a", 1000, 1);
        file("WhatsApp/Media/WhatsApp Audio/AUD-3.MP3", 500, 1);
        // Six files: received ones placed directly in the folder, in a subfolder, with an
        // upper-case extension and as a .nomedia, then two more in Sent.
        file("WhatsApp/Media/WhatsApp Audio/.nomedia", 0, 1);
        file("WhatsApp/Media/WhatsApp Audio/Sent/AUD-4.aac", 2000, 1);
        file("WhatsApp/Media/WhatsApp Audio/Sent/notes.txt", 48, 1);
        MediaWhatsAppManager manager = new MediaWhatsAppManager(RuntimeEnvironment.getApplication());

        FileItem audio = manager.getFileItemInfo(FileItem.TipoMidia.Audio, null, true);
        // Counts split into 2 received, 1 sent and 3 total, with 3 others. The byte sums take in
        // every file: 3000 + 1000 + 500 = 4500 received and 2000 + 48 = 2048 sent.
        assertEquals(2, audio.getCountFilesReceive());
        assertEquals(1, audio.getCountFilesSent());
        assertEquals(3, audio.getTotalFiles());
        assertEquals(3, audio.getCountOther());
        assertEquals(4500, audio.getSizePathReceive(), 0);
        assertEquals(2048, audio.getSizePathSent(), 0);
        // 4500 / 1024 ≈ 4.39 is shown as 4.4 KB; 6548 / 1024 ≈ 6.39 is shown as 6.4 KB.
        assertEquals("4.4 KB", audio.getPathSizeReceiveStr());
        assertEquals("6.4 KB", audio.getTotalSizeStr());
        assertEquals(6, audio.getFileList().size());

        // OnlyReceive goes into the 2016 subfolder and keeps .nomedia but leaves Sent out;
        // OnlySend lists only Sent.
        assertEquals("[.nomedia, AUD-1.mp3, AUD-2.m4a, AUD-3.MP3]",
                names(manager.getFileItemInfo(FileItem.TipoMidia.Audio, MediaWhatsAppManager.LoadMode.OnlyReceive, true).getFileList()).toString());
        assertEquals("[AUD-4.aac, notes.txt]",
                names(manager.getFileItemInfo(FileItem.TipoMidia.Audio, MediaWhatsAppManager.LoadMode.OnlySend, true).getFileList()).toString());

        // No wallpaper folder was made.
        FileItem missing = manager.getFileItemInfo(FileItem.TipoMidia.WallPaper, null, true);
        assertFalse(missing.isPathExists());
        assertEquals(0, missing.getTotalFiles());
    }

    @Test
    public void formatsSizesInTheirUnits() {
        // The long overloads pick the unit by size: 1536 / 1024 = 1.5 KB, 5242880 / 1048576 = 5.0
        // MB, 2147483648 / 1073741824 = 2.0 GB.
        assertEquals("512.0 b", MediaWhatsAppManager.formatUnitSize(512L) + MediaWhatsAppManager.formatUnitData(512L));
        assertEquals("1.5 KB", MediaWhatsAppManager.formatUnitSize(1536L) + MediaWhatsAppManager.formatUnitData(1536L));
        assertEquals("5.0 MB", MediaWhatsAppManager.formatUnitSize(5242880L) + MediaWhatsAppManager.formatUnitData(5242880L));
        assertEquals("2.0 GB", MediaWhatsAppManager.formatUnitSize(2147483648L) + MediaWhatsAppManager.formatUnitData(2147483648L));
        // The double overloads give 2048.0 MB for the same byte count, and 0.0 MB for zero.
        assertEquals("2048.0 MB", MediaWhatsAppManager.formatUnitSize(2147483648d) + MediaWhatsAppManager.formatUnitData(2147483648d));
        assertEquals("0.0 MB", MediaWhatsAppManager.formatUnitSize(0d) + MediaWhatsAppManager.formatUnitData(0d));

        // AWAY_FROM_ZERO rounds the midpoint outward for both signs; truncate drops the fraction
        // toward zero.
        assertEquals(2.35, Math.round(2.345, 2, Math.MidpointRounding.AWAY_FROM_ZERO), 0);
        assertEquals(-2.35, Math.round(-2.345, 2, Math.MidpointRounding.AWAY_FROM_ZERO), 0);
        assertEquals(2.67, Math.round(2.675, 2, Math.MidpointRounding.TO_EVEN), 0);
        assertEquals(-2.0, Math.truncate(-2.7), 0);
    }
}
