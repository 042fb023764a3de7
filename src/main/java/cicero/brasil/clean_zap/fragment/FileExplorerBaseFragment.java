/*
 * Lets the user browse external storage as a list. getDir reads a folder into two index-aligned
 * lists, item for display names and path for full paths. Below the root, a root entry and a "../"
 * entry come first. FileExplorerAdapter draws row n from item n and the file at path n. Tapping a
 * folder opens it, tapping a file launches it, and long-pressing a file offers send or delete.
 * upPath holds the folder the back button climbs from, and onBackPressed trims one segment per
 * press until it reaches root. myPath and list must be bound in onCreateView before getDir touches
 * them.
 */
package cicero.brasil.clean_zap.fragment;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cicero.brasil.clean_zap.App;
import cicero.brasil.clean_zap.R;
import cicero.brasil.clean_zap.activity.CleanBaseActivity;
import cicero.brasil.clean_zap.adapter.ArrayAdapterCustom;
import cicero.brasil.clean_zap.configuracao.Configuracoes;
import cicero.brasil.clean_zap.file.MediaWhatsAppManager;
import cicero.brasil.clean_zap.model.Item;
import cicero.brasil.clean_zap.ui.icons.Icons;
import cicero.brasil.clean_zap.util.FileUtil;
import cicero.brasil.clean_zap.util.Futils;
import cicero.brasil.clean_zap.view.ImageViewIon;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.joda.time.LocalDateTime;

public class FileExplorerBaseFragment extends BaseFragmentClean {
    /**
     * Both lists are replaced on every getDir call and must stay the same length and order,
     * because the adapter pairs them by position.
     */
    private List<String> item = null;
    private List<String> path = null;
    private TextView myPath;
    private ListView list;
    private String root;
    private String currentPath;
    private FileExplorerBaseFragment.FileExplorerAdapter adapterFileExplorer;
    /**
     * While this is empty or equal to root, back presses are left to the activity.
     */
    private String upPath = "";

    /**
     * Returns root unchanged; otherwise it joins every non-empty segment except the last. For
     * example, "/storage/emulated/0/WhatsApp/" splits into "", "storage", "emulated", "0",
     * "WhatsApp" (split drops the trailing empty string), giving "/storage/emulated/0". "/a" gives
     * an empty string.
     */
    private String GetUpPath(String dirPath) {

        String[] parts = dirPath.split("/");
        String parent = "";

        if (dirPath.equals(root))
            return dirPath;
        for (int i = 0; i < parts.length - 1; i++) {
            if (parts[i].equals("")) continue;
            parent += "/" + parts[i];
        }

        return parent;
    }

    /**
     * Puts folders before files, and sorts each group by lower-cased name. For example, "b",
     * "A.txt" and "a" come out as the folders "a" and "b", then "A.txt".
     */
    Comparator<? super File> filecomparator = new Comparator<File>() {
        @Override
        public int compare(File file, File file2) {
            if (file.isDirectory()) {
                return file2.isDirectory() ? file.getName().toLowerCase().compareTo(file2.getName().toLowerCase()) : -1;
            }
            return file2.isDirectory() ? 1 : file.getName().toLowerCase().compareTo(file2.getName().toLowerCase());
        }
    };

    /**
     * The order matters: position 0 is send and position 1 is delete, matching the cases in the
     * long-press dialog.
     */
    private ListAdapter dialogOptions() {
        String textoExcluir = getString(R.string.excluir_item);
        String textoEnviar = getString(R.string.enviar);
        Item[] items = {new Item(textoEnviar, R.drawable.ic_menu_enviar), new Item(textoExcluir, R.drawable.ic_menu_remover)};
        return getAdapterOptions(items);
    }

    /**
     * Return the adapter for the dialog options
     *
     * @param items options shown in the dialog
     * @return adapter showing each option with its icon
     */
    public ListAdapter getAdapterOptions(final Item[] items) {
        // fabricate the adapter
        return new ArrayAdapter<Item>(getActivity(),
                android.R.layout.select_dialog_item, android.R.id.text1,
                items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // User super class to create the View
                View v = super.getView(position, convertView, parent);
                v.setBackgroundDrawable(getResources().getDrawable(R.drawable.bkg_holo_selection));
                TextView tv = (TextView) v.findViewById(android.R.id.text1);

                // Put the image on the TextView
                if (items[position].icon != -1) {
                    // An icon of -1 means the row is text only.
                    tv.setCompoundDrawablesWithIntrinsicBounds(
                            items[position].icon, 0, 0, 0);

                    // Add margin between image and text (support various screen
                    // densities)
                    int dp7 = (int) (7 * getResources().getDisplayMetrics().density + 0.8f);
                    // dp7 turns 7 dp into pixels, truncated after adding 0.8. At density 2.0 that
                    // is 14.8, which becomes 14 px; at 1.5 it is 11.3, which becomes 11 px.
                    tv.setCompoundDrawablePadding(dp7);
                }
                return v;
            }
        };
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // This runs after the base class has set its own elevation, so the zero elevation is the
        // value left in place.
        super.onActivityCreated(savedInstanceState);
        ((CleanBaseActivity) getActivity()).elevationActionBar(0.0f);
    }

    /**
     * Returns if the SD card is avaliable
     *
     * @return true if the sd card is avaliable
     */
    public static boolean isSdCardAvaliable() {
        // Only the fully mounted state counts as available.
        return android.os.Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void getDir(String dirPath) {
        // Returns early when the fragment is not added, or, on API 11 and up, when it is detached,
        // because the code below uses its views and resources.
        if (!isAdded() || !(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB || !isDetached()))
            return;
        myPath.setText(getString(R.string.local) + " " + dirPath);

        item = new ArrayList<String>();
        path = new ArrayList<String>();

        File f = new File(dirPath);
        File[] files = f.listFiles();
        // A missing or unreadable folder lists as empty.
        if (files == null) files = new File[0];

        // At the root there is nothing above, so no navigation entries are added. The "../" entry
        // points at the folder's parent.
        if (!dirPath.equals(root)) {
            item.add(root);
            path.add(root);
            item.add("../");
            path.add(f.getParent());
        }

        // Only the folder's own entries are sorted, so the navigation entries added above stay at
        // the top.
        Arrays.sort(files, filecomparator);

        for (int i = 0; i < files.length; i++) {
            File file = files[i];

            // Hidden and unreadable entries are skipped in both lists. Folders get a trailing "/"
            // in their display name only.
            if (!file.isHidden() && file.canRead()) {
                path.add(file.getPath());
                if (file.isDirectory()) {
                    item.add(file.getName() + "/");
                } else {
                    item.add(file.getName());
                }
            }
        }

        // The first call creates the adapter and attaches it. Later calls hand the new names to
        // the same adapter. Its getView reads the outer path field, which has already been rebuilt
        // above.
        if (adapterFileExplorer == null) {
            adapterFileExplorer = new FileExplorerAdapter(getActivity(), R.layout.file_row, item);
            list.setAdapter(adapterFileExplorer);
        } else {
            adapterFileExplorer.cleanAndAddAll(item);
        }

    }


    /**
     * Always reports that it cannot finish now.
     */
    @Override
    public boolean finish() {
        return false;
    }

    @Override
    public boolean onBackPressed() {

        // For example, upPath "/storage/emulated/0/WhatsApp/Media" moves to
        // "/storage/emulated/0/WhatsApp" and is listed; once upPath reaches root, back returns
        // false.
        if (!upPath.equals("") && !upPath.equals(root)) {
            currentPath = upPath = GetUpPath(upPath);
            getDir(upPath);
            return true;
        } else {
            return false;
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle bundle) {
        View rootView = inflater.inflate(R.layout.fragment_file_explorer_paths, parent, false);
        myPath = (TextView) rootView.findViewById(R.id.path);
        list = (ListView) rootView.findViewById(R.id.list);

        // root is both the top of navigation and the folder that GetUpPath stops at.
        root = Environment.getExternalStorageDirectory().getPath();
        currentPath = root;
        // When the INICIAR_PASTA_WAPP preference is set, browsing starts in the WhatsApp folder,
        // and upPath is set so that back can climb toward root.
        if (Configuracoes.getValueForPreferenceBoolean(getActivity(), "INICIAR_PASTA_WAPP", false))
            upPath = currentPath = currentPath + "/WhatsApp/";
        // Runs after myPath and list are bound, because getDir writes to both.
        getDir(currentPath);

        return rootView;
    }

    private class FileExplorerAdapter extends ArrayAdapterCustom<String> {

        private LayoutInflater inflater;

        public FileExplorerAdapter(Context context, int resource, List<String> filedetails) {
            super(context, resource, filedetails);
            inflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                view = inflater.inflate(R.layout.file_row, null);
            }

            // The display name comes from the adapter's items; the File comes from path at the
            // same position.
            final String data = items.get(position);
            final File file = new File(path.get(position));
            LocalDateTime localDateTime = new LocalDateTime(file.lastModified());


            TextView rowtext = (TextView) view.findViewById(R.id.rowtext);
            TextView tvTime = (TextView) view.findViewById(R.id.row_time);
            TextView tvSize = (TextView) view.findViewById(R.id.row_size);
            ImageViewIon imgFile = (ImageViewIon) view.findViewById(R.id.imgFile);

            rowtext.setText(data);

            if (file.isFile()) {
                // The size is shown only for regular files. Folders and missing entries hide it.
                tvSize.setText(String.format("%s%s", MediaWhatsAppManager.formatUnitSize(file.length()), MediaWhatsAppManager.formatUnitData(file.length())));
                tvSize.setVisibility(View.VISIBLE);
            } else tvSize.setVisibility(View.GONE);


            tvTime.setText(App.dtFormatMediumMedium.format(localDateTime.toDate()));
            imgFile.setVisibility(View.VISIBLE);

            if (file.isFile()) {

                imgFile.setImageDrawable(Icons.loadMimeIcon(getActivity(), file.getPath(), false, getResources()));
                imgFile.setBackgroundColorFilter(getResources().getColor(R.color.grey_500));

            } else if (file.isDirectory()) {
                imgFile.setImageResource(R.drawable.folder);
                imgFile.setColorFilter(getResources().getColor(R.color.white));
                imgFile.setBackgroundColorFilter(getResources().getColor(R.color.blue_600));
            } else {
                // An entry that is neither a file nor a folder, such as one removed since listing,
                // shows no icon.
                imgFile.setVisibility(View.GONE);
            }
            view.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    // currentPath changes on any folder tap. Only a readable folder becomes upPath
                    // and is listed.
                    if (file.isDirectory()) {
                        currentPath = path.get(position);
                        if (file.canRead()) {
                            upPath = path.get(position);
                            getDir(path.get(position));
                        }
                    } else {
                        // Any other entry is handed to App.launchIntentOpenFile.
                        App.launchIntentOpenFile(getActivity(), file);
                    }
                }
            });

            view.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    // The path is read again at press time from the current path list.
                    final File target = new File(path.get(position));

                    // Only files get the options dialog. Folders return false, so the long press
                    // is not consumed.
                    if (target.isFile()) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setAdapter(dialogOptions(), new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int option) {
                                switch (option) {
                                    case 0:// enviar arquivo
                                        String ext = MimeTypeMap.getFileExtensionFromUrl(target.getName());
                                        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
                                        type = (type == null) ? "*/*" : type;

                                        Intent sendIntent = new Intent(Intent.ACTION_SEND);
                                        sendIntent.setType(type);
                                        sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                                        sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(target));
                                        startActivity(Intent.createChooser(sendIntent, getString(R.string.enviar)));

                                        break;

                                    case 1:
                                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                        builder.setMessage(R.string.excluir_arquivo_confirmacao);
                                        builder.setPositiveButton(R.string.sim, new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                try {

                                                    // The success message follows unless a step throws,
                                                    // in which case the error message is shown instead.
                                                    // The listing is reloaded from currentPath only on
                                                    // the success path.
                                                    FileUtil.deleteFile(target, getActivity());
                                                    new Futils().scanFile(target.getPath(), getActivity());
                                                    MediaWhatsAppManager.refreshExternalStorage(getActivity());
                                                    App.showAppMsg(getActivity(), getString(R.string.arquivos_excluido));
                                                    getDir(currentPath);
                                                } catch (Exception e) {
                                                    App.showAppMsg(getActivity(), getString(R.string.arquivos_excluido_erro));
                                                }
                                            }
                                        });
                                        // Choosing "no" only closes the dialog.
                                        builder.setNegativeButton(R.string.nao, null);

                                        builder.setIcon(android.R.drawable.ic_dialog_alert);
                                        builder.show();
                                        break;
                                }
                            }
                        });
                        builder.show();
                        return true;
                    }
                    return false;
                }
            });

            return view;
        }
    }

    /**
     * Splits a name at its last dot. For example, "photo.jpg.bak" gives "photo.jpg" and "bak". A
     * name with no dot makes substring throw.
     */
    private class filename {
        String filename_Without_Ext = "";
        String ext = "";

        public filename(String s) {
            int p = s.lastIndexOf(".");
            filename_Without_Ext = s.substring(0, p);
            ext = s.substring(p + 1, s.length());
        }

        String getExt() {
            return ext;
        }

        String getFilename_Without_Ext() {
            return filename_Without_Ext;
        }
    }

}
