package cicero.brasil.clean_zap.ui.icons;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.webkit.MimeTypeMap;

import cicero.brasil.clean_zap.R;

/**
 * Icons for files, chosen by the kind of file that the extension names.
 */
public class Icons {

    public static Drawable loadMimeIcon(Context context, String path, boolean grid, Resources res) {
        String ext = path.substring(path.lastIndexOf('.') + 1).toLowerCase();
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        type = (type == null) ? "" : type;

        int id = R.drawable.ic_doc_text_am;
        if (type.startsWith("image/"))
            id = R.drawable.ic_content_picture;
        else if (type.startsWith("video/"))
            id = R.drawable.ic_videos;
        else if (type.startsWith("audio/"))
            id = R.drawable.ic_audio;

        return res.getDrawable(id);
    }
}
