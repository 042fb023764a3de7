/*
 * Picks a drawable for a file by the MIME type App.getMimeType finds for its path, and falls back
 * to the text-document icon for any type that is not image, video or audio.
 */
package cicero.brasil.clean_zap.ui.icons;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import cicero.brasil.clean_zap.App;
import cicero.brasil.clean_zap.R;

import java.io.File;

/**
 * Icons for files, chosen by the kind of file that the extension names.
 */
public class Icons {

    public static Drawable loadMimeIcon(Context context, String path, boolean grid, Resources res) {
        String type = App.getMimeType(new File(path));

        int id = R.drawable.ic_doc_text_am;
        // Only the part before the slash counts, so image/png and image/jpeg both get the picture
        // icon.
        if (type.startsWith("image/"))
            id = R.drawable.ic_content_picture;
        else if (type.startsWith("video/"))
            id = R.drawable.ic_videos;
        else if (type.startsWith("audio/"))
            id = R.drawable.ic_audio;

        return res.getDrawable(id);
    }
}
