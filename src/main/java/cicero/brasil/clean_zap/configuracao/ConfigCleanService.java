/*
 * Per-media-type settings for the automatic cleaning, kept in the SharedPreferences file
 * CONFIG_CLEAN_SERVICE. The constructor fixes the order of seven media types, then loadPreferences
 * builds one ConfigCleanItem per type. Each item is read from keys made of a KEY_ prefix plus the
 * type's toString(), and a global notify flag is read as well. Callers edit the items returned by
 * the getters and call savePreferences to write them all back in one commit. This relies on item i
 * of configCleanItemList belonging to type i of tipoMidiaList. Static helpers read and write
 * single booleans without building an instance.
 */
package cicero.brasil.clean_zap.configuracao;

import android.content.Context;
import android.content.SharedPreferences;

import cicero.brasil.clean_zap.R;
import cicero.brasil.clean_zap.model.ConfigCleanItem;
import cicero.brasil.clean_zap.model.FileItem;

import java.util.ArrayList;
import java.util.List;

public class ConfigCleanService {

    public static final String PREFERENCE_FILE = "CONFIG_CLEAN_SERVICE";
    /**
     * The prefixes ending in an underscore are joined with the type's toString(), giving one
     * stored entry per media type for each setting.
     */
    public static final String KEY_MAX_LENTGH = "KEY_MAX_LENTGH_";
    public static final String KEY_OPERATION_FOLDERS = "KEY_OPERATION_FOLDERS_";
    /**
     * Unlike the other prefixes, this key is used as it stands, with no media type appended, for
     * the single notify flag.
     */
    public static final String KEY_NOTIFY = "KEY_NOTIFY_";
    public static final String KEY_INTERVAL = "KEY_INTERVAL_";
    public static final String KEY_ENABLE = "KEY_ENABLE_";
    public static final String KEY_SERVICE_DISABLED = "KEY_SERVICE_DISABLED";
    private Context context;
    /**
     * Rebuilt by every loadPreferences call; its order matches tipoMidiaList.
     */
    private List<ConfigCleanItem> configCleanItemList;
    private List<FileItem.TipoMidia> tipoMidiaList;
    private boolean notify;

    /**
     * The order of these adds sets the order of the items and the index pairing that
     * savePreferences depends on, so loadPreferences must run only after the list is filled.
     */
    public ConfigCleanService(Context context) {
        this.context = context;
        tipoMidiaList = new ArrayList<>();
        tipoMidiaList.add(FileItem.TipoMidia.Image);
        tipoMidiaList.add(FileItem.TipoMidia.Video);
        tipoMidiaList.add(FileItem.TipoMidia.Audio);
        tipoMidiaList.add(FileItem.TipoMidia.ProfilePicture);
        tipoMidiaList.add(FileItem.TipoMidia.VoiceNote);
        tipoMidiaList.add(FileItem.TipoMidia.WallPaper);
        tipoMidiaList.add(FileItem.TipoMidia.Databases);
        loadPreferences();
    }

    /**
     * Reads a key exactly as given, so per-type keys must already include the type suffix.
     */
    public static boolean getPrefenceBoolean(Context context, String key, boolean defValue) {
        SharedPreferences prefs = context.getSharedPreferences(PREFERENCE_FILE, Context.MODE_PRIVATE);
        return prefs.getBoolean(key, defValue);
    }

    /**
     * Maps a media type to the string resource for its label; Databases and any type not listed
     * fall to the default branch.
     */
    public static int getStringID(FileItem.TipoMidia tipoMidia) {

        int id;
        switch (tipoMidia) {
            case Image:
                id = R.string.images;
                break;
            case Video:
                id = R.string.videos;
                break;
            case Audio:
                id = R.string.audios;
                break;
            case WallPaper:
                id = R.string.wallpapers;
                break;
            case VoiceNote:
                id = R.string.voice_notes;
                break;
            case ProfilePicture:
                id = R.string.imagens_perfil;
                break;
            default:
                id = R.string.databases;
                break;
        }
        return id;
    }

    /**
     * Replaces the whole list, so any unsaved edits to items from an earlier load are dropped.
     */
    private void loadPreferences() {

        configCleanItemList = new ArrayList<>();

        SharedPreferences prefs = context.getSharedPreferences(PREFERENCE_FILE, Context.MODE_MULTI_PROCESS);

        for (int i = 0; i < tipoMidiaList.size(); i++) {

            FileItem.TipoMidia tipoMidia = tipoMidiaList.get(i);
            String tipoMidiaName = tipoMidia.toString();

            ConfigCleanItem configCleanItem = new ConfigCleanItem();
            configCleanItem.setIdImage(getImageID(tipoMidia));
            configCleanItem.setIdTextTitle(getStringID(tipoMidia));
            // Missing entries give these defaults: disabled, interval index 0, size index 8 and
            // folder index 0.
            configCleanItem.setEnable(prefs.getBoolean(KEY_ENABLE + tipoMidiaName, false));
            configCleanItem.setIntervaloIndex(prefs.getInt(KEY_INTERVAL + tipoMidiaName, 0));
            configCleanItem.setMaxTamIndex(prefs.getInt(KEY_MAX_LENTGH + tipoMidiaName, 8));
            configCleanItem.setOperacapPastasIndex(prefs.getInt(KEY_OPERATION_FOLDERS + tipoMidiaName, 0));
            configCleanItem.setTipoMidia(tipoMidia);
            configCleanItemList.add(configCleanItem);
        }

        // The notify flag defaults to false when it has never been saved.
        setNotify(prefs.getBoolean(KEY_NOTIFY, false));
    }

    /**
     * Writes the key exactly as given; commit writes to disk before returning, and its result is
     * ignored.
     */
    public static void savePrefenceBoolean(Context context, String key, boolean value) {
        SharedPreferences prefs = context.getSharedPreferences(PREFERENCE_FILE, Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public List<ConfigCleanItem> getConfigCleanItemList() {
        return configCleanItemList;
    }

    /**
     * Returns a new list each call, but it holds the same item objects, so edits made through it
     * are still written by savePreferences.
     */
    public List<ConfigCleanItem> getConfigCleanItemListEnabled() {

        List<ConfigCleanItem> configCleanItemListToReturn = new ArrayList<>();

        for (int i = 0; i < configCleanItemList.size(); i++) {
            ConfigCleanItem configCleanItem = configCleanItemList.get(i);
            if (configCleanItem.isEnable())
                configCleanItemListToReturn.add(configCleanItem);
        }

        return configCleanItemListToReturn;
    }

    /**
     * Drawable counterpart of getStringID, with the same fallback for Databases and unlisted
     * types.
     */
    public int getImageID(FileItem.TipoMidia tipoMidia) {

        int id;
        switch (tipoMidia) {
            case Image:
                id = R.drawable.ic_content_picture;
                break;
            case Video:
                id = R.drawable.ic_videos;
                break;
            case Audio:
                id = R.drawable.ic_audio;
                break;
            case WallPaper:
                id = R.drawable.ic_papel_parede;
                break;
            case VoiceNote:
                id = R.drawable.ic_gravacoes;
                break;
            case ProfilePicture:
                id = R.drawable.ic_perfil;
                break;
            default:
                id = R.drawable.ic_data_base;
                break;
        }
        return id;
    }

    /**
     * Returns the internal list itself; changing it would break the pairing with
     * configCleanItemList.
     */
    public List<FileItem.TipoMidia> getTipoMidiaList() {
        return tipoMidiaList;
    }

    public boolean isNotify() {
        return notify;
    }

    /**
     * Builds the key the same way loadPreferences does, so it updates the entry that
     * loadPreferences reads. The loaded items are not changed, and a later savePreferences writes
     * the in-memory value over this one.
     */
    public void savePrefenceBoolean(FileItem.TipoMidia tipoMidia, String key, boolean value) {
        SharedPreferences prefs = context.getSharedPreferences(PREFERENCE_FILE, Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key + tipoMidia.toString(), value);
        editor.commit();
    }

    public void savePrefenceBoolean(String key, boolean value) {
        SharedPreferences prefs = context.getSharedPreferences(PREFERENCE_FILE, Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    /**
     * Same key scheme and the same caveat as the per-type boolean save: the in-memory item keeps
     * its old value until the next load.
     */
    public void savePrefenceInt(FileItem.TipoMidia tipoMidia, String key, int value) {
        SharedPreferences prefs = context.getSharedPreferences(PREFERENCE_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key + tipoMidia.toString(), value);
        editor.commit();
    }

    public void savePreferences() {

        if (configCleanItemList == null)
            loadPreferences();

        SharedPreferences prefs = context.getSharedPreferences(PREFERENCE_FILE, Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = prefs.edit();

        for (int i = 0; i < tipoMidiaList.size(); i++) {

            FileItem.TipoMidia tipoMidia = tipoMidiaList.get(i);
            String tipoMidiaName = tipoMidia.toString();
            // Takes item i as belonging to type i, which holds because loadPreferences adds the
            // items in tipoMidiaList order.
            ConfigCleanItem configCleanItem = configCleanItemList.get(i);

            editor.putBoolean(KEY_ENABLE + tipoMidiaName, configCleanItem.isEnable());
            editor.putInt(KEY_INTERVAL + tipoMidiaName, configCleanItem.getIntervaloIndex());
            editor.putInt(KEY_MAX_LENTGH + tipoMidiaName, configCleanItem.getMaxTamIndex());
            editor.putInt(KEY_OPERATION_FOLDERS + tipoMidiaName, configCleanItem.getOperacapPastasIndex());
        }

        editor.putBoolean(KEY_NOTIFY, isNotify());
        // All per-type fields and the notify flag are written in this single commit.
        editor.commit();
    }

    /**
     * Changes only the in-memory flag; it is stored when savePreferences runs.
     */
    public void setNotify(boolean notify) {
        this.notify = notify;
    }
}
