/*
 * Measures, lists and deletes the files of each media category kept under the PATH_WHATSAPP folder
 * on external storage, and formats byte counts for display. The constructor resolves the storage
 * root into the static PATH_SDCARD, and the instance methods put that root in front of every
 * category path, so an instance must be created before they build paths. getFileItemInfo walks one
 * category folder with the stack-based traversal helpers, separates received files from those in
 * its Sent subfolder, and fills a FileItem with counts, sizes and, if asked, the file list.
 * getAllFileItemsInfo gathers those FileItems for the chosen categories, the sorting variants
 * reorder that list, and getAllFileItemsInfoHomeFragment picks the variant and filters from stored
 * preferences. Static helpers delete .nomedia markers, ask the media scanner to rescan the folder,
 * and pair formatUnitSize with formatUnitData to build a number followed by a unit suffix.
 */
package cicero.brasil.clean_zap.file;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;

import cicero.brasil.clean_zap.App;
import cicero.brasil.clean_zap.R;
import cicero.brasil.clean_zap.configuracao.Configuracoes;
import cicero.brasil.clean_zap.model.ConfigCleanItem;
import cicero.brasil.clean_zap.model.FileItem;
import cicero.brasil.clean_zap.util.FileUtil;
import cicero.brasil.clean_zap.util.Futils;
import cicero.brasil.clean_zap.util.Log;
import cicero.brasil.clean_zap.util.Math;
import cicero.brasil.clean_zap.util.Math.MidpointRounding;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Stack;

public class MediaWhatsAppManager {
    
    /**
     * Absolute storage root shared by all instances; only the constructor sets it, and until one
     * succeeds it stays empty, so the category paths below would resolve from the filesystem root,
     * starting at PATH_WHATSAPP itself.
     */
    private static String PATH_SDCARD = "";

    /**
     * Kept for the package lookup in isWhatsAppInstalled and for the broadcast and scan in the
     * instance refreshExternalStorage.
     */
    private Context context;

    /**
     * Category folders relative to the storage root; each begins and ends with a slash, so
     * PATH_SDCARD plus a constant is an absolute folder path, and names such as "Sent/" or
     * ".nomedia" can be appended directly.
     */
    public static final String PATH_WHATSAPP =              "/WhatsApp/";
    public static final String PATH_WHATSAPP_PROFILE_PICTURES = PATH_WHATSAPP + "Profile Pictures/";
    public static final String PATH_WHATSAPP_MEDIA_WALLPAPER =  PATH_WHATSAPP + "Media/WallPaper/";
    public static final String PATH_WHATSAPP_MEDIA_VOICE_NOTES= PATH_WHATSAPP + "Media/WhatsApp Voice Notes/";
    public static final String PATH_WHATSAPP_MEDIA_AUDIO =      PATH_WHATSAPP + "Media/WhatsApp Audio/";
    public static final String PATH_WHATSAPP_MEDIA_VIDEO =      PATH_WHATSAPP + "Media/WhatsApp Video/";
    public static final String PATH_WHATSAPP_MEDIA_IMAGES =     PATH_WHATSAPP + "Media/WhatsApp Images/";
    public static final String PATH_WHATSAPP_DATABASES =        PATH_WHATSAPP + "Databases/";


    /**
     * Fails fast when external storage isn't mounted: the error is thrown, caught and rethrown
     * unchanged, so the caller sees ExceptionInInitializerError and PATH_SDCARD keeps its previous
     * value.
     */
    public MediaWhatsAppManager(Context context) {
        this.context = context;

        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
            try{
                //SD CARD NÃO DISPONIVEL!!
                throw new ExceptionInInitializerError("SDcard don't available in device");

            } catch (ExceptionInInitializerError e){
                throw  e;
            }
        }else {
            // Written on every successful construction; because the field is static, this also
            // changes the root used by every other instance.
            PATH_SDCARD = Environment.getExternalStorageDirectory().getAbsolutePath();
        }
    }

    // ####################### Arquivos .nomedia #######################################################

    public static void clearNomediaFiles(){

        File file = null;
        // Resolved fresh through getSdcardPath, which throws if storage is unmounted, so this
        // static method doesn't need a constructor to have run; the local name shadows the static
        // field.
        String PATH_SDCARD = getSdcardPath();

        // Imagens Recebidas
        file = new File(PATH_SDCARD + PATH_WHATSAPP_MEDIA_IMAGES + ".nomedia");
        // Each .nomedia marker is removed where present, in the received and Sent folders of
        // images, audio and video, plus profile pictures; by Android's media convention such a
        // file hides its folder from the media scanner. A failed delete is silent, and only a
        // success is logged.
        if (file.exists()){
            if (file.delete()) Log.d(".nomedia de imagens recebidas foi excluido!");
        }

        // Imagens Enviadas
        file = new File(PATH_SDCARD + PATH_WHATSAPP_MEDIA_IMAGES + "Sent/" + ".nomedia");
        if (file.exists()){
            if (file.delete()) Log.d(".nomedia de imagens enviadas foi excluido!");
        }

        // Audios Recebidos
        file = new File(PATH_SDCARD + PATH_WHATSAPP_MEDIA_AUDIO + ".nomedia");
        if (file.exists()){
            if (file.delete()) Log.d(".nomedia de audios recebidos foi excluido!");
        }

        // Audios Enviados
        file = new File(PATH_SDCARD + PATH_WHATSAPP_MEDIA_AUDIO + "Sent/" + ".nomedia");
        if (file.exists()){
            if (file.delete()) Log.d(".nomedia de audios enviados foi excluido!");
        }

        // Videos Recebidos
        file = new File(PATH_SDCARD + PATH_WHATSAPP_MEDIA_VIDEO + ".nomedia");
        if (file.exists()){
            if (file.delete()) Log.d(".nomedia de videos recebidos foi excluido!");
        }

        // Videos Enviados
        file = new File(PATH_SDCARD + PATH_WHATSAPP_MEDIA_VIDEO + "Sent/" + ".nomedia");
        if (file.exists()){
            if (file.delete()) Log.d(".nomedia de videos enviados foi excluido!");
        }

        // Profile Pictures
        file = new File(PATH_SDCARD + PATH_WHATSAPP_PROFILE_PICTURES + ".nomedia");
        if (file.exists()){
            if (file.delete()) Log.d(".nomedia de profile pictures foi excluido!");
        }
    }

    /**
     * Unit suffix paired with the double formatUnitSize; it has no GB step, so anything from
     * 1048576 up, e.g. 3221225472, gets " MB". Values of zero or below also fall to the last
     * branch and get " MB".
     */
    public static String formatUnitData(double valor){
        String un = "";

        if (0 < valor && valor < 1024) // 1KB x 1024 = 1048576 => 1MB
            un = " b";

        else if (1024 <= valor && valor < 1048576) // 1MB
            un = " KB";

        else
            un = " MB";

        return un;
    }

    /**
     * Long variant with a GB step; callers must use the same overload here and in formatUnitSize,
     * since each pair shares its thresholds. Example: 5000000 lies in [1048576, 1073741824) and
     * gets " MB", while 0 falls through to " GB".
     */
    public static  String formatUnitData(long valor){
        String un = "";
        if (0 < valor && valor < 1024) // 1KB x 1024 = 1048576 => 1MB
            un = " b";

        else if (1024 <= valor && valor < 1048576) // 1MB
            un = " KB";

        else if (1048576 <= valor && valor < 1073741824) // 1GB
            un = " MB";

        else
            un = " GB";

        return un;
    }

    /**
     * Divides by the unit that formatUnitData(double) picks for the same value, so the number and
     * the suffix agree: 1536 gives 1536/1024 = 1.5 before rounding, and 3221225472 gives 3072 in
     * MB. Values under 1024 are returned unchanged, and values at or below zero take the MB
     * branch.
     */
    public static double formatUnitSize(double valor){
        double s = 0;

        if (0 < valor && valor < 1024) // 1KB x 1024 = 1048576 => 1MB
            s = valor;

        else if (1024 <= valor && valor < 1048576) // 1MB
            s = Math.round(valor / 1024, 1, MidpointRounding.AWAY_FROM_ZERO);

        else
            s = Math.round(valor / 1048576, 1, MidpointRounding.AWAY_FROM_ZERO);

        return s;
    }

    /**
     * The .0 divisors keep the division in floating point; 1536 / 1024 on longs would truncate to
     * 1 instead of 1.5. Thresholds match formatUnitData(long), including the GB step and zero
     * landing in the GB branch.
     */
    public static double formatUnitSize(long valor){
        double s = 0;

        if (0 < valor && valor < 1024) // 1KB x 1024 = 1048576 => 1MB
            s = valor;

        else if (1024 <= valor && valor < 1048576) // 1MB
            s = Math.round(valor / 1024.0, 1, MidpointRounding.AWAY_FROM_ZERO);

        else if (1048576 <= valor && valor < 1073741824) // 1GB
            s = Math.round(valor / 1048576.0, 1, MidpointRounding.AWAY_FROM_ZERO);

        else
            s = Math.round(valor / 1073741824.0, 1, MidpointRounding.AWAY_FROM_ZERO);

        return s;
    }

    /**
     * Re-reads the storage state on every call and, unlike the constructor, never touches
     * PATH_SDCARD; an unmounted card raises ExceptionInInitializerError through the same throw,
     * catch and rethrow.
     */
    public static String getSdcardPath() throws ExceptionInInitializerError{

        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
            try{
                //SD CARD NÃO DISPONIVEL!!
                throw new ExceptionInInitializerError("SDcard don't available in device");
            } catch (ExceptionInInitializerError e){
                throw  e;
            }
        }

        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /**
     * Asks the system to re-index the PATH_WHATSAPP folder in two independent ways: a
     * media-mounted broadcast with a file URI, then a MediaScannerConnection scan. Each sits in
     * its own try, so a failure of the first still lets the second run, and failures are only
     * logged.
     */
    public static void refreshExternalStorage(Context context){

        try {
            Log.d("Scanne SDCard Called (Call 1) ");
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED,
                        Uri.parse("file://" + Environment.getExternalStorageDirectory().toString() + "/WhatsApp/")));
        } catch (Exception e) {
            Log.d(e.getMessage());
        }

        // Update New File (Call 2)
        try {
            Log.d("Scanning SDCard... (Call 2)");
            // The scan runs asynchronously; the listener only logs the scanned path and the URI it
            // was given, so callers get no completion signal.
            MediaScannerConnection.scanFile(context, new String[]{ Environment.getExternalStorageDirectory().toString() + "/WhatsApp/" },
                    null,  new MediaScannerConnection.OnScanCompletedListener() {
                                @Override
                                public void onScanCompleted(String path, Uri uri) {
                                    Log.d("Scanned "+ path + "  completed!");
                                    Log.d(" uri =  "+ uri);
                                }
                            });

        }catch (Exception e){
            Log.d(e.getMessage());
        }
    }

    /**
     * Counts every directory below destino at any depth, not destino itself, using an explicit
     * stack instead of recursion. For a destino holding A and A/B the result is 2.
     */
    public int countDirs(File destino){
         int qtde = 0;
         Stack<File> pilha = new Stack<>();
         pilha.clear();
         pilha.push(destino);
         while (!pilha.isEmpty()){
             File file = pilha.pop();
             File[] atual = file.listFiles();
             // listFiles yields null for a non-directory or an unreadable folder, which is then
             // skipped, so a missing destino gives 0.
             if (atual != null){
                 for (int i = 0; i < atual.length; i++){
                     if (atual[i].isDirectory()) {
                         pilha.push(atual[i]);
                         qtde++;
                     }
                 }
             }
         }

         return qtde;
    }

    /**
     * Collects every regular file under destino, depth-first with a stack; the returned list, not
     * a number, is what callers take size() of or keep as a file list.
     */
    public List<File> countFilesDir(File destino, boolean skipSent){

        List<File> files = new ArrayList<>();

        Stack<File> pilha = new Stack<>();
        pilha.clear();
        pilha.push(destino);
        while (!pilha.isEmpty()){
            File file = pilha.pop();
            File[] atual = file.listFiles();

            boolean skip = false;
            // With skipSent, any popped folder named exactly "Sent", at any depth and including
            // destino itself, is not listed, so neither its files nor its subfolders are
            // collected. Example: Images/a.jpg and Images/Sent/b.jpg give [a.jpg].
            if (skipSent){
                skip = file.getName().equals("Sent");
            }
            if (atual != null && !skip){
                for (int i = 0; i < atual.length; i++){
                    if (atual[i].isDirectory())
                        pilha.push(atual[i]);
                    else
                        files.add(atual[i]);
                }
            }
        }

        return files;
    }

    /**
     * Same walk and Sent rule as countFilesDir, but it keeps only files whose extension is in
     * getExtensionsForFile(tipoMidia).
     */
    public List<File> countFilesDirExtension(File destino, boolean skipSent, FileItem.TipoMidia tipoMidia){
        List<File> files = new ArrayList<>();
        Stack<File> pilha = new Stack<>();
        List<String> extensoes = getExtensionsForFile(tipoMidia);

        pilha.clear();
        pilha.push(destino);
        while (!pilha.isEmpty()){
            File file = pilha.pop();
            File[] atual = file.listFiles();

            boolean skip = false;
            if (skipSent){
                skip = file.getName().equals("Sent");
            }

            if (atual != null && !skip){
                for (int i = 0; i < atual.length; i++){
                    if (!atual[i].isDirectory()){
                        // The extension runs from the last dot, dot included, and is compared
                        // case-sensitively: "x.tar.gz" yields ".gz", "IMG.JPG" yields ".JPG",
                        // which doesn't match ".jpg", and ".nomedia" yields itself and is never
                        // counted.
                        int len = atual[i].getName().lastIndexOf(".");
                        // Arquivos sem extensão não correspondem a nenhuma extensão da lista
                        String extensao = (len >= 0) ? atual[i].getName().substring(len) : "";
                        for (int j = 0; j < extensoes.size(); j++) {
                            if (extensao.equals(extensoes.get(j))){
                                files.add(atual[i]);
                                break;
                            }
                        }
                    }
                    else
                        pilha.push(atual[i]);
                }
            }
        }

        return files;
    }

    /**
     * Método para excluir um arquivo ou diretório
     * @param file -> Parâmetro que recebe um arquivo ou diretório para apagar
     */
    public boolean delete(File file){

        // Returns the result of FileUtil.deleteFile; the scan of the same path that follows lets
        // the media index drop the entry. Any exception, including one from the scan after a
        // successful delete, is logged and turns into false.
        try {
            android.util.Log.i("CLEAN WHATSAPP", "EXCLUÍDO: " + file.getName());
            boolean ok = FileUtil.deleteFile(file, App.getAppContext());
            new Futils().scanFile(file.getPath(), App.getAppContext());
            return ok;

        } catch (Exception e){
            android.util.Log.e("CLEAN WHATSAPP", e.getMessage());
        }

        return false;
    }


    /**
     * Empties the folder of the item's media type through FileUtil.deleteFilesInFolder; types
     * without a case fall back to the whole PATH_WHATSAPP folder. The return value is 0 in every
     * case, so it carries no count or status.
     */
    public int deletePathItem(ConfigCleanItem itemClean){
        // Built from the static root, so this needs a constructed instance first.
        String PATH = PATH_SDCARD;

        switch (itemClean.getTipoMidia()){
            case Image:
                PATH += PATH_WHATSAPP_MEDIA_IMAGES;
                break;
            case Video:
                PATH += PATH_WHATSAPP_MEDIA_VIDEO;
                break;
            case Audio:
                PATH += PATH_WHATSAPP_MEDIA_AUDIO;
                break;
            case ProfilePicture:
                PATH += PATH_WHATSAPP_PROFILE_PICTURES;
                break;
            case VoiceNote:
                PATH += PATH_WHATSAPP_MEDIA_VOICE_NOTES;
                break;
            case WallPaper:
                PATH += PATH_WHATSAPP_MEDIA_WALLPAPER;
                break;
            case Databases:
                PATH += PATH_WHATSAPP_DATABASES;
                break;
            default:
                PATH += PATH_WHATSAPP;
                break;
        }

        File dir = new File(PATH);
        FileUtil.deleteFilesInFolder(dir, App.getAppContext());

        return 0;
    }

    /**
     * The size comes from Futils.folderSize; getFileItemInfo uses it both for the full category
     * folder and for its Sent subfolder.
     */
    public double dirSize(File dir) {
        return Futils.folderSize(dir);
    }


    /**
     * Shortcut for all seven categories with no empty-category filter.
     */
    public List<FileItem> getAllFileItemsInfo(boolean loadFileList){
        return getAllFileItemsInfo(loadFileList, null, false);
    }

    /**
     * Builds one FileItem per chosen category, always in the fixed order Image, Video, Audio,
     * VoiceNote, ProfilePicture, WallPaper, Databases, whatever the order of itemsShow. Indexes 0
     * to 6 select those categories, null selects all, and other numbers are ignored; e.g.
     * itemsShow [6, 0] gives [Image, Databases].
     */
    public List<FileItem> getAllFileItemsInfo(boolean loadFileList, List<Integer> itemsShow, boolean onlyWithFiles){
        List<FileItem> fileItems = new ArrayList<>();

        FileItem fileItemImage = null;
        FileItem fileItemVideo = null;
        FileItem fileItemAudio = null;
        FileItem fileItemVoiceNotes = null;
        FileItem fileItemProfilePicture = null;
        FileItem fileItemWallPaper = null;
        FileItem fileItemDatabases = null;


        if (itemsShow == null || (itemsShow != null && itemsShow.contains(0))){
            // Each call does several full directory walks of that category folder with loadMode
            // treated as All, so every selected index adds filesystem work.
            fileItemImage = getFileItemInfo(FileItem.TipoMidia.Image, null, loadFileList);
            if (!onlyWithFiles || (onlyWithFiles && fileItemImage.getTotalFiles() > 0))
                fileItems.add(fileItemImage);
        }

        if (itemsShow == null || (itemsShow != null && itemsShow.contains(1))){
            fileItemVideo = getFileItemInfo(FileItem.TipoMidia.Video, null, loadFileList);
            if (!onlyWithFiles || (onlyWithFiles && fileItemVideo.getTotalFiles() > 0))
                fileItems.add(fileItemVideo);
        }

        if (itemsShow == null || (itemsShow != null && itemsShow.contains(2))){
            fileItemAudio = getFileItemInfo(FileItem.TipoMidia.Audio, null, loadFileList);
            if (!onlyWithFiles || (onlyWithFiles && fileItemAudio.getTotalFiles() > 0))
                fileItems.add(fileItemAudio);
        }

        if (itemsShow == null || (itemsShow != null && itemsShow.contains(3))){
            fileItemVoiceNotes = getFileItemInfo(FileItem.TipoMidia.VoiceNote, null, loadFileList);
            if (!onlyWithFiles || (onlyWithFiles && fileItemVoiceNotes.getTotalFiles() > 0))
                fileItems.add(fileItemVoiceNotes);
        }

        if (itemsShow == null || (itemsShow != null && itemsShow.contains(4))){
            fileItemProfilePicture = getFileItemInfo(FileItem.TipoMidia.ProfilePicture, null, loadFileList);
            if (!onlyWithFiles || (onlyWithFiles && fileItemProfilePicture.getTotalFiles() > 0))
                fileItems.add(fileItemProfilePicture);
        }

        if (itemsShow == null || (itemsShow != null && itemsShow.contains(5))){
            fileItemWallPaper = getFileItemInfo(FileItem.TipoMidia.WallPaper, null, loadFileList);
            if (!onlyWithFiles || (onlyWithFiles && fileItemWallPaper.getTotalFiles() > 0))
                fileItems.add(fileItemWallPaper);
        }

        if (itemsShow == null || (itemsShow != null && itemsShow.contains(6))){
            fileItemDatabases = getFileItemInfo(FileItem.TipoMidia.Databases, null, loadFileList);
            if (!onlyWithFiles || (onlyWithFiles && fileItemDatabases.getTotalFiles() > 0))
                fileItems.add(fileItemDatabases);
        }

        return fileItems;
    }

    /**
     * Home-screen list: reads the ordering, the empty-category filter and the visible categories
     * from preferences, then delegates with loadFileList false, so no FileItem gets its file list.
     */
    public List<FileItem> getAllFileItemsInfoHomeFragment(Context context){
        List<FileItem> fileItems = null;

        int tipoOrdem = Configuracoes.getValueForPreference(context, "ORDENAR_ITENS", 0);
        boolean onlyFilesWithContent = Configuracoes.getValueForPreferenceBoolean(context, "ONLY_WITH_FILES", false);

        // The default is every index "0" to "6" as strings, since the preference holds a string
        // set; set order doesn't matter because only contains() is used later.
        Set<String> defaultValue = new HashSet<>();
        defaultValue.add("0");
        defaultValue.add("1");
        defaultValue.add("2");
        defaultValue.add("3");
        defaultValue.add("4");
        defaultValue.add("5");
        defaultValue.add("6");
        Set<String> setString = Configuracoes.getValuesForPreferenceStringSet(context, "ITEMS_SHOW", defaultValue);

        List<Integer> itemsShow = new ArrayList<>();
        // Integer.parseInt throws NumberFormatException on any non-numeric entry, which aborts the
        // whole call.
        for (String string: setString)
            itemsShow.add(Integer.parseInt(string));

        // ORDENAR_ITENS 1 puts categories with files first and 2 puts empty ones first; 3 and 4
        // sort by file count descending and ascending; 5 and 6 sort by total size descending and
        // ascending; 0 and any other value keep the fixed order.
        switch (tipoOrdem){
            case 1:
                fileItems = getAllFileItemsInfo_ComConteudo(false, itemsShow, onlyFilesWithContent);
                break;
            case 2:
                fileItems = getAllFileItemsInfo_SemConteudo(false, itemsShow, onlyFilesWithContent);
                break;
            case 3:
                fileItems = getAllFileItemsInfo_MaioNumArq(false, itemsShow, onlyFilesWithContent);
                break;
            case 4:
                fileItems = getAllFileItemsInfo_MenorNumArq(false, itemsShow, onlyFilesWithContent);
                break;
            case 5:
                fileItems = getAllFileItemsInfo_MaiorEspacOcup(false, itemsShow, onlyFilesWithContent);
                break;
            case 6:
                fileItems = getAllFileItemsInfo_MenorEspacOcup(false, itemsShow, onlyFilesWithContent);
                break;
            default:
                fileItems = getAllFileItemsInfo(false, itemsShow, onlyFilesWithContent);
                break;
        }

        return fileItems;
    }

    public List<FileItem> getAllFileItemsInfo_ComConteudo(boolean loadFileList){
        return getAllFileItemsInfo_ComConteudo(loadFileList, null, false);
    }

    /**
     * Stable partition: categories whose getTotalFiles() is above 0 come first and the rest
     * follow, each group keeping the fixed category order. Example: counts [0, 4, 0, 2] become [4,
     * 2, 0, 0].
     */
    public List<FileItem> getAllFileItemsInfo_ComConteudo(boolean loadFileList, List<Integer> itemsShow, boolean onlyWithFiles){
        List<FileItem> fileItems = new ArrayList<>(getAllFileItemsInfo(loadFileList, itemsShow, onlyWithFiles));
        List<FileItem> fileItemsWithList = new ArrayList<>();
        List<FileItem> fileItemsWithoutList = new ArrayList<>();

        for (int i = 0; i < fileItems.size(); i++) {
            if (fileItems.get(i).getTotalFiles() > 0)
                fileItemsWithList.add(fileItems.get(i));
            else
                fileItemsWithoutList.add(fileItems.get(i));
        }

        fileItemsWithList.addAll(fileItemsWithoutList);
        return fileItemsWithList;
    }

    public List<FileItem> getAllFileItemsInfo_MaioNumArq(boolean loadFileList){
        return getAllFileItemsInfo_MaioNumArq(loadFileList, null, false);
    }

    /**
     * Bubble sort, descending by getTotalFiles(); n passes over the adjacent pairs are enough for
     * any n. It swaps only on strict <, so ties keep their order. Example: [3, 10, 5] becomes [10,
     * 3, 5] and then [10, 5, 3] within the first pass.
     */
    public List<FileItem> getAllFileItemsInfo_MaioNumArq(boolean loadFileList, List<Integer> itemsShow, boolean onlyWithFiles){
        List<FileItem> fileItems = new ArrayList<>(getAllFileItemsInfo(loadFileList, itemsShow, onlyWithFiles));

        for (int i = 0; i < fileItems.size(); i++) {
            for (int j = 0; j < fileItems.size()-1; j++) {
                if (fileItems.get(j).getTotalFiles() < fileItems.get(j+1).getTotalFiles()){
                    FileItem f = fileItems.get(j);
                    fileItems.set(j, fileItems.get(j+1));
                    fileItems.set(j+1, f);
                }
            }
        }

        return fileItems;
    }

    public List<FileItem> getAllFileItemsInfo_MaiorEspacOcup(boolean loadFileList){
        return getAllFileItemsInfo_MaiorEspacOcup(loadFileList, null, false);
    }

    /**
     * Same bubble sort keyed on getTotalSize() descending; equal sizes keep their relative order.
     */
    public List<FileItem> getAllFileItemsInfo_MaiorEspacOcup(boolean loadFileList, List<Integer> itemsShow, boolean onlyWithFiles){
        List<FileItem> fileItems = new ArrayList<>(getAllFileItemsInfo(loadFileList, itemsShow, onlyWithFiles));

        for (int i = 0; i < fileItems.size(); i++) {
            for (int j = 0; j < fileItems.size()-1; j++) {
                if (fileItems.get(j).getTotalSize() < fileItems.get(j+1).getTotalSize()){
                    FileItem f = fileItems.get(j);
                    fileItems.set(j, fileItems.get(j+1));
                    fileItems.set(j+1, f);
                }
            }
        }

        return fileItems;
    }

    public List<FileItem> getAllFileItemsInfo_MenorEspacOcup(boolean loadFileList){
        return getAllFileItemsInfo_MenorEspacOcup(loadFileList, null, false);
    }

    /**
     * Ascending by getTotalSize(), swapping only on strict >, so sizes [8, 2, 5] end as [2, 5, 8]
     * and ties stay in category order.
     */
    public List<FileItem> getAllFileItemsInfo_MenorEspacOcup(boolean loadFileList, List<Integer> itemsShow, boolean onlyWithFiles){
        List<FileItem> fileItems = new ArrayList<>(getAllFileItemsInfo(loadFileList, itemsShow, onlyWithFiles));

        for (int i = 0; i < fileItems.size(); i++) {
            for (int j = 0; j < fileItems.size()-1; j++) {
                if (fileItems.get(j).getTotalSize() > fileItems.get(j+1).getTotalSize()){
                    FileItem f = fileItems.get(j);
                    fileItems.set(j, fileItems.get(j+1));
                    fileItems.set(j+1, f);
                }
            }
        }

        return fileItems;
    }

    public List<FileItem> getAllFileItemsInfo_MenorNumArq(boolean loadFileList){
        return getAllFileItemsInfo_MenorNumArq(loadFileList, null, false);
    }

    /**
     * Ascending by getTotalFiles() with the same stable bubble sort.
     */
    public List<FileItem> getAllFileItemsInfo_MenorNumArq(boolean loadFileList, List<Integer> itemsShow, boolean onlyWithFiles){
        List<FileItem> fileItems = new ArrayList<>(getAllFileItemsInfo(loadFileList, itemsShow, onlyWithFiles));

        for (int i = 0; i < fileItems.size(); i++) {
            for (int j = 0; j < fileItems.size()-1; j++) {
                if (fileItems.get(j).getTotalFiles() > fileItems.get(j+1).getTotalFiles()){
                    FileItem f = fileItems.get(j);
                    fileItems.set(j, fileItems.get(j+1));
                    fileItems.set(j+1, f);
                }
            }
        }

        return fileItems;
    }

    public List<FileItem> getAllFileItemsInfo_SemConteudo(boolean loadFileList){
        return getAllFileItemsInfo_SemConteudo(loadFileList, null, false);
    }

    /**
     * Mirror of getAllFileItemsInfo_ComConteudo: categories with a file count of 0 or less come
     * first and those with files come after, each group in the fixed category order.
     */
    public List<FileItem> getAllFileItemsInfo_SemConteudo(boolean loadFileList, List<Integer> itemsShow, boolean onlyWithFiles){
        List<FileItem> fileItems = new ArrayList<>(getAllFileItemsInfo(loadFileList, itemsShow, onlyWithFiles));
        List<FileItem> fileItemsWithList = new ArrayList<>();
        List<FileItem> fileItemsWithoutList = new ArrayList<>();

        for (int i = 0; i < fileItems.size(); i++) {
            if (fileItems.get(i).getTotalFiles() <= 0)
                fileItemsWithList.add(fileItems.get(i));
            else
                fileItemsWithoutList.add(fileItems.get(i));
        }

        fileItemsWithList.addAll(fileItemsWithoutList);
        return fileItemsWithList;
    }

    /**
     * Extensions are lowercase and include the leading dot, so they compare directly with the
     * substring taken in countFilesDirExtension. Profile pictures and wallpapers share the image
     * list, voice notes share the audio list, and Databases or any other type falls through to the
     * crypt list.
     */
    public List<String> getExtensionsForFile(FileItem.TipoMidia tipoMidia){

        List<String> extensoes = new ArrayList<>();

        if (tipoMidia == FileItem.TipoMidia.Image ||
                tipoMidia == FileItem.TipoMidia.ProfilePicture ||
                tipoMidia == FileItem.TipoMidia.WallPaper){
            extensoes.add(".png");
            extensoes.add(".jpg");
            extensoes.add(".icon");
            extensoes.add(".gif");
            extensoes.add(".bmp");
            extensoes.add(".jpeg");
        }else if (tipoMidia == FileItem.TipoMidia.Audio ||
                tipoMidia == FileItem.TipoMidia.VoiceNote){
            extensoes.add(".mp3");
            extensoes.add(".wma");
            extensoes.add(".ogg");
            extensoes.add(".ac3");
            extensoes.add(".aac");
            extensoes.add(".m4a");
            extensoes.add(".wav");
            extensoes.add(".amr");
        }else if (tipoMidia == FileItem.TipoMidia.Video){
            extensoes.add(".mp4");
            extensoes.add(".mpeg");
            extensoes.add(".avi");
            extensoes.add(".mov");
            extensoes.add(".3gp");
            extensoes.add(".rmvb");
            extensoes.add(".mkv");
        }else {
            extensoes.add(".crypt");
            extensoes.add(".crypt7");
            extensoes.add(".crypt8");
            extensoes.add(".crypt9");
            extensoes.add(".crypt10");
            extensoes.add(".crypt11");
        }

        return extensoes;
    }

    /**
     * Fills one FileItem for a category: received counts exclude the Sent subtree, Sent counts are
     * then added, and the received size is corrected by subtracting Sent. LoadMode only decides
     * which files enter the list; counts and sizes are computed in every mode.
     */
    public FileItem getFileItemInfo(FileItem.TipoMidia tipoMidia, LoadMode loadMode, boolean loadFileList){
        String PATH = PATH_SDCARD;
        FileItem fileItem = new FileItem();

        loadMode = (loadMode == null) ? LoadMode.All : loadMode;

        // The default covers any other type with the whole PATH_WHATSAPP folder and the app's own
        // icon and name.
        switch (tipoMidia){
            case Image:
                PATH += PATH_WHATSAPP_MEDIA_IMAGES;
                fileItem.setImgID(R.drawable.ic_content_picture);
                fileItem.setInfoTextID(R.string.images);
                break;
            case Video:
                PATH += PATH_WHATSAPP_MEDIA_VIDEO;
                fileItem.setImgID(R.drawable.ic_videos);
                fileItem.setInfoTextID(R.string.videos);
                break;
            case Audio:
                PATH += PATH_WHATSAPP_MEDIA_AUDIO;
                fileItem.setImgID(R.drawable.ic_audio);
                fileItem.setInfoTextID(R.string.audios);
                break;
            case ProfilePicture:
                PATH += PATH_WHATSAPP_PROFILE_PICTURES;
                fileItem.setImgID(R.drawable.ic_perfil);
                fileItem.setInfoTextID(R.string.imagens_perfil);
                break;
            case VoiceNote:
                PATH += PATH_WHATSAPP_MEDIA_VOICE_NOTES;
                fileItem.setImgID(R.drawable.ic_gravacoes);
                fileItem.setInfoTextID(R.string.voice_notes);
                break;
            case WallPaper:
                PATH += PATH_WHATSAPP_MEDIA_WALLPAPER;
                fileItem.setImgID(R.drawable.ic_papel_parede);
                fileItem.setInfoTextID(R.string.wallpapers);
                break;
            case Databases:
                PATH += PATH_WHATSAPP_DATABASES;
                fileItem.setImgID(R.drawable.ic_data_base);
                fileItem.setInfoTextID(R.string.databases);
                break;
            default:
                PATH += PATH_WHATSAPP;
                fileItem.setImgID(R.drawable.ic_launcher);
                fileItem.setInfoTextID(R.string.app_name);
                break;
        }

        fileItem.setTipoMidia(tipoMidia);

        File dirReceived = new File(PATH);
        // A missing folder returns the item with only icon, label and type set; no count, size or
        // path is filled.
        if (dirReceived.exists()){
            // The one-argument setReadable and setWritable change only the owner's permission, and
            // their results are ignored.
            dirReceived.setReadable(true);
            dirReceived.setWritable(true);
            fileItem.setPathExists(true);
            fileItem.setPath(dirReceived.getPath());

            List<File> dirsReceiveReceive =  null;
            // In OnlySend mode received files are left out of the list, which starts empty so that
            // Sent files can still be appended.
            if (loadMode == LoadMode.All || loadMode == LoadMode.OnlyReceive){
                dirsReceiveReceive = countFilesDir(dirReceived, true);
            } else {
                dirsReceiveReceive = new ArrayList<>();
            }

            // The media count runs in every mode and skips Sent, so CountFilesReceive and
            // CountMidia start from received media only.
            List<File> dirsReceivedMidias = countFilesDirExtension(dirReceived, true, tipoMidia);
            fileItem.setCountFilesReceive(dirsReceivedMidias.size());
            fileItem.setCountMidia(dirsReceivedMidias.size());
            // Other files are all received files minus media ones; in OnlySend the list is empty,
            // so the received tree is walked again to get the real total. Example: 12 files with 9
            // media give 3.
            fileItem.setCountOther((loadMode == LoadMode.OnlySend ? countFilesDir(dirReceived, true) : dirsReceiveReceive).size() - dirsReceivedMidias.size());
            // countDirs doesn't skip Sent, so the Sent folder and its subfolders are part of this
            // count.
            fileItem.setCountFolders(countDirs(dirReceived));
            // This first size covers the whole folder, Sent included; it's corrected below when
            // Sent exists, and the string is then rebuilt to match.
            fileItem.setSizePathReceive(dirSize(dirReceived));
            fileItem.setSizePathReceiveStr(String.format("%s%s", formatUnitSize(fileItem.getSizePathReceive()), formatUnitData(fileItem.getSizePathReceive())));

            // PATH already ends with a slash; java.io.File collapses the doubled separator.
            File dirSent = new File(PATH+"/Sent");
            if (dirSent.exists()){
                // The two-argument form with false applies the permission to all users, not just
                // the owner; the results are ignored.
                dirSent.setReadable(true, false);
                dirSent.setWritable(true, false);

                // skipSent is false here because the starting folder is itself named Sent and
                // would otherwise be skipped entirely, giving zero files.
                List<File> dirSendSent = countFilesDir(dirSent, false);
                    List<File> dirsSentMidias = countFilesDirExtension(dirSent, false, tipoMidia);
                fileItem.setCountFilesSent(dirsSentMidias.size());
                // Sent media and non-media counts are added onto the received figures, so
                // CountMidia and CountOther become totals for the category.
                fileItem.setCountMidia(fileItem.getCountMidia() + dirsSentMidias.size());
                fileItem.setCountOther(fileItem.getCountOther()+(dirSendSent.size() - dirsSentMidias.size()));
                fileItem.setSizePathSent(dirSize(dirSent));
                fileItem.setSizePathSentStr(String.format("%s%s", formatUnitSize(fileItem.getSizePathSent()), formatUnitData(fileItem.getSizePathSent())));

                // OnlyReceive counts Sent files but keeps them out of the list.
                if (loadMode == LoadMode.All || loadMode == LoadMode.OnlySend){
                    dirsReceiveReceive.addAll(dirSendSent);
                }

                // Removes the Sent share from the size taken over the whole folder: 10 MB in total
                // with 4 MB in Sent leaves 6 MB received. This relies on dirSize(dirReceived)
                // having included Sent.
                fileItem.setSizePathReceive(fileItem.getSizePathReceive() - fileItem.getSizePathSent());
                fileItem.setSizePathReceiveStr(String.format("%s%s", formatUnitSize(fileItem.getSizePathReceive()), formatUnitData(fileItem.getSizePathReceive())));

            }

            // The same value goes to both helpers, so the number and the unit agree.
            fileItem.setTotalSizeStr(String.format("%s%s", formatUnitSize(fileItem.getTotalSize()), formatUnitData(fileItem.getTotalSize())));

            // Without loadFileList no list is set on the item.
            if (loadFileList){
                fileItem.setFileList(dirsReceiveReceive);
            }

        }

        return fileItem;
    }

    /**
     * Builds "free/total   percent%" from the storage totals, or a fixed message when storage
     * isn't mounted. 100d keeps the percentage in floating point: 2147483648 free of 8589934592
     * gives 25 before rounding, while long arithmetic would cut a share such as one third down to
     * 33.
     */
    public String getFreeSpaceSdCardFromated(){

        String ret = "";
        if (sdcardAvailabe()){
            long freeSpace = Environment.getExternalStorageDirectory().getFreeSpace();
            long totalSpace = Environment.getExternalStorageDirectory().getTotalSpace();

            ret = String.format("%s/%s   %s",
                    formatUnitSize(freeSpace)+""+ formatUnitData(freeSpace),
                    formatUnitSize(totalSpace) + "" + formatUnitData(totalSpace),
                    Math.round(freeSpace*100d/totalSpace, 1, MidpointRounding.AWAY_FROM_ZERO) +"%");

        }else{
            ret = "SDcard don't avaliable!";
        }

        return ret;
    }

    /**
     * Same percentage as in getFreeSpaceSdCardFromated, but without the mount check.
     */
    public double getPercFreeSpaceSdCard(){
        return Math.round(Environment.getExternalStorageDirectory().getFreeSpace()*100d/Environment.getExternalStorageDirectory().getTotalSpace(), 1, MidpointRounding.AWAY_FROM_ZERO);
    }

    /**
     * Returns 0 when the folder is absent instead of measuring; depends on PATH_SDCARD set by the
     * constructor.
     */
    public double getSizePathWhatsApp(){
        return (pathWhatsAppExists())  ?  Futils.folderSize(new File(PATH_SDCARD+PATH_WHATSAPP)) : 0;
    }

    /**
     * The double overloads are used, so sizes from 1048576 up stay in MB: 3221225472 bytes give
     * 3072 before rounding, with " MB".
     */
    public String getSizePathWhatsAppStr(){
        double s = getSizePathWhatsApp();
        return  String.format("%s%s", formatUnitSize(s), formatUnitData(s));
    }

    /**
     * getPackageInfo throws NameNotFoundException when the package isn't installed, so reaching
     * the next line means it is; the returned info is discarded.
     */
    public boolean isWhatsAppInstalled() {
        PackageManager pm = context.getPackageManager();
        boolean app_installed = false;
        try {
            pm.getPackageInfo("com.whatsapp", PackageManager.GET_ACTIVITIES);
            app_installed = true;
        }
        catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed ;
    }

    public boolean pathWhatsAppExists(){
        return new File(PATH_SDCARD+PATH_WHATSAPP).exists();
    }

    /**
     * Instance twin of the static refreshExternalStorage, using the stored context; it makes the
     * same two independent attempts, and each failure is only logged.
     */
    public void refreshExternalStorage(){

        try {
            Log.d("Scanne SDCard 1 ");
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED,
                    Uri.parse("file://" + Environment.getExternalStorageDirectory().toString() + "/WhatsApp/")));
        } catch (Exception e) {

            Log.d(e.getMessage());
        }

        try {
            Log.d("Scanne SDCard 2 ");
            MediaScannerConnection.scanFile(context, new String[]{ Environment.getExternalStorageDirectory().toString() + "/WhatsApp/" },
                    null,  new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                            Log.d("Scanned "+ path);
                            Log.d(" uri =  "+ uri);
                        }
                    });
        }catch (Exception e){
            Log.d(e.getMessage());
        }
    }

    /**
     * Same mount test as the constructor and getSdcardPath, returned as a flag instead of thrown.
     */
    public boolean sdcardAvailabe(){ return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED); }


    /**
     * Selects which files getFileItemInfo puts into the FileItem list: received, Sent or both;
     * getFileItemInfo treats null as All.
     */
    public static enum LoadMode{
        All,
        OnlyReceive,
        OnlySend
    }

    static enum TipoDado{
        BYTE,
        KBYTE,
        MEGABYTE
    }
};
