/*
 * Lists the media categories of the WhatsApp storage folder as rows with file counts and sizes,
 * and lets the user open a category, delete one category, delete everything, or pick a sort option
 * saved in preferences. onCreateView builds the views, the MediaWhatsAppManager and the adapter;
 * onResume then starts LoadData, which shows the loading view, fetches the category items in the
 * background and refills the adapter. Deletions run in DeleteFileAsync behind a progress dialog,
 * and its terminateProcess step calls loadData again so the list reflects what was removed. The
 * alert_files_not_midia flag is set by a delete-all run and consumed by the next LoadData.
 */
package cicero.brasil.clean_zap.fragment;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import cicero.brasil.clean_zap.App;
import cicero.brasil.clean_zap.R;
import cicero.brasil.clean_zap.activity.MainActivity;
import cicero.brasil.clean_zap.activity.MediaViewActivity;
import cicero.brasil.clean_zap.adapter.ArrayAdapterCustom;
import cicero.brasil.clean_zap.configuracao.Configuracoes;
import cicero.brasil.clean_zap.file.MediaWhatsAppManager;
import cicero.brasil.clean_zap.model.FileItem;
import cicero.brasil.clean_zap.view.ImageViewIon;

import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;
import com.nispok.snackbar.enums.SnackbarType;

import java.util.ArrayList;
import java.util.List;

/**
 * The annotation only tells lint that the API level is handled; it does not add any runtime
 * version check.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class HomeFragment extends BaseFragmentClean {

    // Flag que controla se um SnackBar de alerta deve ser mostrado
    // quando a pasta nao consta nenhum arquivo de imagem/audio
    private boolean alert_files_not_midia = false;

    /**
     * Shown when loading has finished; onCreateView starts it as GONE so nothing shows before the
     * first LoadData completes.
     */
    private View mContentView;
    /**
     * Progress view swapped with mContentView by showContentOrLoadingIndicator.
     */
    private View mLoadingView;
    /**
     * Registered with the ListView in onCreateView, which shows it in place of the list while the
     * adapter has no rows.
     */
    View emptyView;

    /**
     * Created in onCreateView and dereferenced in onResume, so the view must exist before the
     * fragment resumes.
     */
    MediaWhatsAppManager mediaWhatsAppManager;
    /**
     * Stays null until onCreateView; LoadData checks for null before refilling it.
     */
    FileWhatsAppAdapter fileWhatsAppAdapter;
    ListView listView;
    /**
     * Starts as the empty list given to the adapter; LoadData later reassigns this field to the
     * manager's result and passes that to cleanAndAddAll.
     */
    List<FileItem> fileItemList;

    /**
     * The seven sort items stay null until onCreateOptionsMenu runs; setCheckSortOption
     * dereferences all of them, so it may only be called after the menu exists.
     */
    private MenuItem optionPadrao;
    private MenuItem optionMenorNumArquivos;
    private MenuItem optionMaiorNumArquivos;
    private MenuItem optionMenorEspacoOcupado;
    private MenuItem optionMaiorEspacoOcupado;
    private MenuItem optionComConteudo;
    private MenuItem optionSemConteudo;

    /**
     * A new LoadData is built on every call because an AsyncTask instance can be executed only
     * once; callers are onResume and DeleteFileAsync.terminateProcess.
     */
    private void loadData(){
        new LoadData().execute();
    }

    /**
     * Reload cycle: onPreExecute swaps in the loading view, doInBackground reads the category
     * items off the UI thread, and onPostExecute refills the list, shows any alerts and swaps the
     * content back in.
     */
    private class LoadData extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            // The fragment may already be detached when the background thread runs; in that case
            // fileItemList keeps whatever value it had before.
            if (isAdded() && getActivity() != null) {
                fileItemList = mediaWhatsAppManager.getAllFileItemsInfoHomeFragment(getActivity());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Refills the rows from the freshly fetched list before any alert is shown.
            if(fileWhatsAppAdapter != null)
                fileWhatsAppAdapter.cleanAndAddAll(fileItemList);

            // Faz o alerta sobre a existencia de arquivos que nao sao midia
            if (alert_files_not_midia && mediaWhatsAppManager != null &&
                    mediaWhatsAppManager.getSizePathWhatsApp() > 0) {
                // Cleared before showing so the non-media warning appears once per delete-all run,
                // and only when the manager reports a getSizePathWhatsApp value above zero.
                alert_files_not_midia = false;
                SnackbarManager.show(
                        Snackbar.with(getActivity())
                                .type(SnackbarType.MULTI_LINE)
                                .colorResource(R.color.orange_800)
                                .textColor(getResources().getColor(R.color.white))
                                .text(getString(R.string.alert_have_files_not_media))
                                .duration(Snackbar.SnackbarDuration.LENGTH_LONG)
                        , getActivity());
            }

            // onPostExecute already runs on the UI thread, so runOnUiThread executes the Runnable
            // immediately; the check skips the count when loading produced no list or the fragment
            // left its activity.
            if (fileItemList != null && isAdded() && getActivity() != null) {

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Sums the files of every category, e.g. categories with 3, 0 and 5 files
                        // give 8.
                        int totalFiles = 0;
                        for (int i = 0; i < fileItemList.size(); i++) {
                            totalFiles += fileItemList.get(i).getTotalFiles();
                        }
                        // Compared with the total stored by the previous load; the default 0 makes
                        // every file count as new on first run. With a stored 6 and a current 8
                        // the snackbar reports 2 new files.
                        int lastTotalFiles = Configuracoes.getValueForPreferenceInteger(getActivity(), "NUM_TOTAL_FILES", 0);
                        if (totalFiles > lastTotalFiles) {
                            SnackbarManager.show(
                                    Snackbar.with(getActivity())
                                            .type(SnackbarType.MULTI_LINE)
                                            .colorResource(R.color.blue_600)
                                            .textColor(getResources().getColor(R.color.white))
                                            .text(String.format(getString(R.string.novos_arquivos), String.valueOf(totalFiles - lastTotalFiles)))
                                            .duration(Snackbar.SnackbarDuration.LENGTH_LONG)

                                    , getActivity());
                        }
                        // Stored after every load, including when the total dropped after a
                        // deletion, so the next comparison starts from the lower number.
                        Configuracoes.setValueForPreferenceInteger(getActivity(), "NUM_TOTAL_FILES", totalFiles);
                    }
                });

            }
            // Runs even when no list was fetched, so the loading view never stays up after a load.
            showContentOrLoadingIndicator(true);
        }

        @Override
        protected void onPreExecute() {
            // Hides the list while loading; the Runnable casts the host to MainActivity, so this
            // fragment must live inside that activity.
            showContentOrLoadingIndicator(false);
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((MainActivity) getActivity()).updateHeaderDrawerInfo(mediaWhatsAppManager);
                }
            });
        }
    }

    /**
     * Maps the sort index 0 to 6 onto the menu items: default, with content, without content, most
     * files, fewest files, most space, least space. Exactly one item is checked for an index in
     * that range, none otherwise; e.g. 4 checks only the fewest-files item. When cleanSort is true
     * the index is also saved as text under ORDENAR_ITENS.
     */
    private void setCheckSortOption(int selectedSort, boolean cleanSort){


        optionPadrao.setChecked(selectedSort == 0);
        optionComConteudo.setChecked(selectedSort == 1);
        optionSemConteudo.setChecked(selectedSort == 2);

        optionMaiorNumArquivos.setChecked(selectedSort == 3);
        optionMenorNumArquivos.setChecked(selectedSort == 4);

        optionMaiorEspacoOcupado.setChecked(selectedSort == 5);
        optionMenorEspacoOcupado.setChecked(selectedSort == 6);

        if(cleanSort){
            Configuracoes.setValueForPreferenceString(getActivity(), "ORDENAR_ITENS", String.valueOf(selectedSort));

        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.fragment_home, menu);

        optionPadrao = menu.findItem(R.id.action_padrao);
        optionComConteudo = menu.findItem(R.id.action_com_conteudo);
        optionSemConteudo = menu.findItem(R.id.action_sem_conteudo);
        optionMaiorNumArquivos = menu.findItem(R.id.action_maior_num_arquivos);
        optionMenorNumArquivos = menu.findItem(R.id.action_menor_num_arquivos);

        optionMaiorEspacoOcupado = menu.findItem(R.id.action_maior_espaco_ocupado);
        optionMenorEspacoOcupado = menu.findItem(R.id.action_menor_espaco_ocupado);

        // Reads back the index saved by setCheckSortOption, with 0 (default order) when nothing is
        // stored; false is passed so restoring the checkmarks does not rewrite the preference.
        int selectedSort = Configuracoes.getValueForPreference(getActivity(), "ORDENAR_ITENS", 0);
        setCheckSortOption(selectedSort, false);
        super.onCreateOptionsMenu(menu, inflater);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Builds the view tree, wires the list to its adapter and empty view, and checks the
        // device state before any data is loaded.
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        mContentView = view.findViewById(R.id.content);
        mLoadingView = view.findViewById(R.id.viewLoading);

        emptyView = view.findViewById(R.id.emptyView);

        listView = (ListView) view.findViewById(R.id.listView);
        // Lets the ListView show emptyView on its own while the adapter has no rows.
        listView.setEmptyView(emptyView);

        // Kept hidden until the first LoadData finishes and calls
        // showContentOrLoadingIndicator(true).
        mContentView.setVisibility(View.GONE);

        // The manager must exist here because onResume, which follows onCreateView, calls it right
        // away.
        mediaWhatsAppManager = new MediaWhatsAppManager(view.getContext());


        fileItemList = new ArrayList<>();
        // The adapter starts with the empty fileItemList; rows only appear after LoadData refills
        // it.
        fileWhatsAppAdapter = new FileWhatsAppAdapter(view.getContext(), R.layout.file_whatsapp_info_row, fileItemList);
        listView.setAdapter(fileWhatsAppAdapter);

        // Required for onCreateOptionsMenu and onOptionsItemSelected to be called for this
        // fragment.
        setHasOptionsMenu(true);

        if (!mediaWhatsAppManager.isWhatsAppInstalled()) {
            // LENGTH_INDEFINITE keeps this warning visible until it is dismissed; the screen still
            // loads.
            SnackbarManager.show(
                    Snackbar.with(getActivity())
                            .type(SnackbarType.MULTI_LINE)
                            .colorResource(R.color.red_500)
                            .textColor(getResources().getColor(R.color.white))
                            .text(getString(R.string.alert_whatsapp_not_installed))
                            .duration(Snackbar.SnackbarDuration.LENGTH_INDEFINITE)

                    , getActivity());
        }

        // Without an SD card the only dialog button finishes the activity; the folder check runs
        // only when the card is available, so at most one of these dialogs appears.
        if (!mediaWhatsAppManager.sdcardAvailabe()) {
            App.alert(getActivity(), getString(R.string.alert_sdcard_not_avaliable), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    getActivity().finish();
                }
            });

        } else if (!mediaWhatsAppManager.pathWhatsAppExists()) {
            // Same handling when the WhatsApp folder is missing; onResume repeats both checks and
            // skips loading when either fails.
            App.alert(getActivity(), getString(R.string.alert_folder_not_found), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    getActivity().finish();
                }
            });

        }

        return view;
    }

    /**
     * Returns false unconditionally; no back-press handling is done in this fragment.
     */
    @Override
    public boolean onBackPressed() {
        return false;
    }

    /**
     * Returns false unconditionally, with no extra work on finish.
     */
    @Override
    public boolean finish() {
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // True for every id handled here; only unknown ids defer to super.
        boolean retorno = true;
        switch (item.getItemId()) {
            // Asks for confirmation first; the positive button starts DeleteFileAsync with no
            // media type, which clears every category, while the null negative listener just
            // closes the dialog.
            case R.id.action_delete_all:

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(R.string.mensagem_excluir_todos);
                builder.setPositiveButton(R.string.sim, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    new DeleteFileAsync().execute();
                }
            });

                builder.setNegativeButton(R.string.nao, null);
                builder.setIcon(android.R.drawable.ic_dialog_alert);
                builder.show();
                break;

            // Each sort option saves its index and then calls onResume directly, which repeats the
            // storage checks and reloads the list after the new preference is written.
            case R.id.action_padrao:
                setCheckSortOption(0, true);
                onResume();
                break;
            case R.id.action_com_conteudo:
                setCheckSortOption(1, true);
                onResume();
                break;

            case R.id.action_sem_conteudo:
                setCheckSortOption(2, true);
                onResume();
                break;

            case R.id.action_maior_num_arquivos:
                setCheckSortOption(3, true);
                onResume();
                break;

            case R.id.action_menor_num_arquivos:
                setCheckSortOption(4, true);
                onResume();
                break;

            case R.id.action_maior_espaco_ocupado:
                setCheckSortOption(5, true);
                onResume();
                break;

            case R.id.action_menor_espaco_ocupado:
                setCheckSortOption(6, true);
                onResume();
                break;

            default:
                retorno = super.onOptionsItemSelected(item);
                break;

        }
        return retorno;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    private void showContentOrLoadingIndicator(boolean contentLoaded) {
        // Decide which view to show:
        // - If contentLoaded is true, we show the content and hide the progress indicator.
        // - If contentLoaded is false, vice versa.
        final View showView = contentLoaded ? mContentView : mLoadingView;
        // Both views come from onCreateView, so calling this before the view is built would fail.
        final View hideView = contentLoaded ? mLoadingView : mContentView;

        showView.setVisibility(View.VISIBLE);
        hideView.setVisibility(View.GONE);

    }

    /**
     * Reloads every time the fragment becomes visible again, e.g. after returning from
     * MediaViewActivity, but only when the SD card and the WhatsApp folder are both present.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mediaWhatsAppManager.sdcardAvailabe() && mediaWhatsAppManager.pathWhatsAppExists()) {
            loadData();
        }
    }


    /**
     * Renders one row per FileItem and wires the row's delete, info, click and long-click actions
     * to that item.
     */
    private class FileWhatsAppAdapter extends ArrayAdapterCustom<FileItem> {
        private Context contex;
        /**
         * A field rather than a local: every getView call reassigns it to the ViewHolder of the
         * row being bound.
         */
        ViewHolder holder;

        public FileWhatsAppAdapter(Context context, int layoutId, List<FileItem> data) {
            super(context, layoutId, data);
            this.contex = context;


        }


        @Override
        public View getView(int pos, View row, ViewGroup parent) {

            // A new row is inflated only when the ListView has none to recycle; its child views
            // are looked up once and cached in a ViewHolder kept in the row's tag.
            if (row == null) {
                LayoutInflater inflater = (LayoutInflater) contex
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                row = inflater.inflate(R.layout.file_whatsapp_info_row, null);

                holder = new ViewHolder();
                holder.img = (ImageViewIon) row.findViewById(R.id.imageViewPerfil);
                holder.txtInfo = (TextView) row.findViewById(R.id.textViewMidiaPerfil);
                holder.txtTitle = (TextView) row.findViewById(R.id.textViewTitle);
                holder.textViewEnviados = (TextView) row.findViewById(R.id.textViewEnviados);
                holder.textViewRecebidos = (TextView) row.findViewById(R.id.textViewRecebidos);
                holder.btnDelete = (ImageButton) row.findViewById(R.id.btnDeletePerfil);
                holder.btnInfo = (ImageButton) row.findViewById(R.id.btnInfoProfilePictures);
                holder.relativeLayoutInfo = row.findViewById(R.id.relativeInfo);

                row.setTag(holder);

            } else {

                // A recycled row reuses the ViewHolder stored when it was first inflated.
                holder = (ViewHolder) row.getTag();

            }
            final FileItem fileItem = getItem(pos);

            holder.img.setImageResource(fileItem.getImgID());

            String infoText = HomeFragment.this.getResources().getString(fileItem.getInfoTextID());

            // Categories that contain files get a blue title and icon tint, empty ones grey.
            if (fileItem.getTotalFiles() > 0) {
                holder.txtTitle.setTextColor(HomeFragment.this.getResources().getColor(R.color.blue_600));
                holder.img.setBackgroundColorFilter(HomeFragment.this.getResources().getColor(R.color.blue_600));
            } else {
                holder.txtTitle.setTextColor(HomeFragment.this.getResources().getColor(R.color.grey_500));
                holder.img.setBackgroundColorFilter(HomeFragment.this.getResources().getColor(R.color.grey_500));
            }

            holder.txtTitle.setText(Html.fromHtml(infoText));

            // Resets every piece of row state first, because a recycled row still carries the
            // buttons, info panel and text of the item it showed before.
            holder.btnInfo.setVisibility(View.INVISIBLE);
            holder.btnDelete.setVisibility(View.INVISIBLE);
            holder.relativeLayoutInfo.setVisibility(View.GONE);
            holder.btnInfo.setImageResource(R.drawable.ic_action_about);
            holder.txtInfo.setText(String.format("0 %s       0MB", HomeFragment.this.getString(R.string.arquivos)));


            // Only a category whose folder exists and holds files gets its delete button and real
            // totals; the text takes the form of the count, the translated word for files and the
            // size string.
            if (fileItem.isPathExists() && fileItem.getTotalFiles() != 0) {

                holder.img.setImageResource(fileItem.getImgID());

                holder.btnDelete.setVisibility(View.VISIBLE);
                holder.txtInfo.setText(String.format("%s %s       %s", fileItem.getTotalFiles(), HomeFragment.this.getString(R.string.arquivos), fileItem.getTotalSizeStr()));

            }
            // Listeners are set again on every bind so they capture the current fileItem rather
            // than the one the recycled row showed before.
            holder.btnDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());

                    // The Databases category gets its own confirmation text; every other type uses
                    // the generic message.
                    if(fileItem.getTipoMidia() == FileItem.TipoMidia.Databases){
                        builder.setMessage(R.string.alert_excluir_backups);
                    }else {
                        builder.setMessage(R.string.mensagem_excluir);
                    }
                    builder.setPositiveButton(R.string.sim, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // Passing the type makes DeleteFileAsync clear just this category.
                            new DeleteFileAsync(fileItem.getTipoMidia()).execute();
                        }
                    });

                    builder.setNegativeButton(R.string.nao, null);
                    builder.setIcon(android.R.drawable.ic_dialog_alert);
                    builder.show();


                }
            });

            // Copied into a final local so the anonymous listener below can refer to the row.
            final View finalRow = row;
            holder.btnInfo.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Swaps the info icon according to whether the panel is hidden, then
                    // alternateVisibleView is called on that same panel.
                    View relativeView = finalRow.findViewById(R.id.relativeInfo);
                    if (relativeView.getVisibility() == View.GONE) {
                        holder.isInfoVisible = true;
                        ImageButton imgBtnInfo = (ImageButton) finalRow.findViewById(R.id.btnInfoProfilePictures);
                        imgBtnInfo.setImageResource(R.drawable.ic_action_about_select);

                    } else {
                        holder.isInfoVisible = false;
                        ImageButton imgBtnInfo = (ImageButton) finalRow.findViewById(R.id.btnInfoProfilePictures);
                        imgBtnInfo.setImageResource(R.drawable.ic_action_about);
                    }
                    ArrayAdapterCustom.alternateVisibleView(relativeView);
                }
            });

            row.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {

                    // Databases has no case of its own and any type not listed also falls back to
                    // this description.
                    int resID = R.string.description_databases;
                    switch (fileItem.getTipoMidia()) {
                        case Audio:
                            resID = R.string.description_audio;
                            break;
                        case Video:
                            resID = R.string.description_videos;
                            break;
                        case ProfilePicture:
                            resID = R.string.description_profile_pictures;
                            break;
                        case Image:
                            resID = R.string.description_images;
                            break;
                        case VoiceNote:
                            resID = R.string.description_voice_notes;
                            break;
                        case WallPaper:
                            resID = R.string.description_wallpaper;
                            break;

                    }
                    SnackbarManager.show(
                            Snackbar.with(getActivity())
                                    .type(SnackbarType.MULTI_LINE)
                                    .text(getString(resID))
                                    .duration(Snackbar.SnackbarDuration.LENGTH_LONG)

                            , getActivity());
                    // Returning true consumes the long press so the row's click listener does not
                    // also fire.
                    return true;
                }
            });

            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // A missing folder and an empty folder each get a short message; only a
                    // category with files opens the viewer.
                    if (!fileItem.isPathExists()) {
                        SnackbarManager.show(
                                Snackbar.with(getActivity())
                                        .type(SnackbarType.MULTI_LINE)
                                        .text(getString(R.string.pasta_inexistente))
                                        .duration(Snackbar.SnackbarDuration.LENGTH_SHORT)

                                , getActivity());

                    } else if (fileItem.getTotalFiles() == 0) {
                        SnackbarManager.show(
                                Snackbar.with(getActivity())
                                        .type(SnackbarType.MULTI_LINE)
                                        .text(getString(R.string.pasta_limpa))
                                        .duration(Snackbar.SnackbarDuration.LENGTH_SHORT)

                                , getActivity());
                    } else {
                        Intent intent = new Intent(HomeFragment.this.getActivity(), MediaViewActivity.class);
                        // The enum constant's name is passed as text under the tipo_midia key.
                        intent.putExtra("tipo_midia", fileItem.getTipoMidia().toString());
                        startActivity(intent);

                    }

                }
            });

            return row;
        }

        /**
         * Caches the row's child views so getView avoids findViewById on recycled rows.
         */
        private class ViewHolder {
            boolean isInfoVisible = false;
            ImageViewIon img;
            TextView txtTitle;
            TextView txtInfo;
            TextView textViewEnviados, textViewRecebidos;
            ImageButton btnDelete;
            View relativeLayoutInfo;
            ImageButton btnInfo;

        }
    }

    /**
     * Deletes files in the background, either for one media type or for every category when no
     * type is given, showing progress in a non-cancelable dialog; every outcome ends in
     * terminateProcess, which reloads the list.
     */
    private class DeleteFileAsync extends AsyncTask<Void, String, Integer> implements View.OnClickListener {
        private ContentResolver contentResolver;
        /**
         * Null selects delete-all mode.
         */
        FileItem.TipoMidia tipoMidia = null;
        /**
         * Hides the fragment's list of the same name; it is filled only in delete-all mode, and
         * terminateProcess uses its being non-null to tell that mode apart.
         */
        List<FileItem> fileItemList = null;
        FileItem fileItem;
        /**
         * Set only when doInBackground finishes, so a cancelled run keeps false.
         */
        private boolean clearAll = false;
        ProgressDialog progressDialog;
        boolean running;

        /**
         * Delete-all constructor; it calls getActivity(), so it must be built while the fragment
         * is attached.
         */
        public DeleteFileAsync() {
            progressDialog = new ProgressDialog(HomeFragment.this.getActivity());
            progressDialog.setCancelable(false);
            contentResolver = HomeFragment.this.getActivity().getContentResolver();
        }


        /**
         * Single-category constructor with the same attachment requirement.
         */
        public DeleteFileAsync(FileItem.TipoMidia tipoMidia) {
            this.tipoMidia = tipoMidia;
            progressDialog = new ProgressDialog(HomeFragment.this.getActivity());
            progressDialog.setCancelable(false);
            contentResolver = HomeFragment.this.getActivity().getContentResolver();
        }

        /**
         * Common end of a run. The result snackbar is skipped when result is null, and the error
         * snackbar shows whenever clearAll is false, e.g. 10 files tried and 9 deleted, or any
         * cancelled run. An empty category gives count 0 and deleted 0, so clearAll is true and
         * the snackbar reports 0 files.
         */
        private void terminateProcess(Integer result) {
            progressDialog.dismiss();

            // The storage refresh comes before the reload so that loadData sees the state after
            // deletion.
            HomeFragment.this.mediaWhatsAppManager.refreshExternalStorage();
            setRunning(false);
            if (result != null){
                SnackbarManager.show(
                        Snackbar.with(HomeFragment.this.getActivity())
                                .type(SnackbarType.MULTI_LINE)
                                .text(String.format(getString(R.string.arquvos_excluidos), result))
                                .duration(Snackbar.SnackbarDuration.LENGTH_SHORT)

                        , HomeFragment.this.getActivity());
            }

            if (!clearAll){
                SnackbarManager.show(
                        Snackbar.with(HomeFragment.this.getActivity())
                                .type(SnackbarType.MULTI_LINE)
                                .text(getString(R.string.alert_delete_erro))
                                .duration(Snackbar.SnackbarDuration.LENGTH_LONG)

                        , HomeFragment.this.getActivity());
            }

            // Only a delete-all run sets the flag, which lets the next LoadData show the non-media
            // warning once.
            if(fileItemList != null){
                alert_files_not_midia = true;
            }
            loadData();

        }

        @Override
        protected Integer doInBackground(Void... params) {
            // deleted counts successful deletions and count counts attempts; they differ only when
            // the manager's delete returns false for some file.
            int deleted = 0, count = 0;
            String text;
            if (tipoMidia != null) {
                // Fetches the file list of the chosen category.
                fileItem = mediaWhatsAppManager.getFileItemInfo(tipoMidia, null, true);
                text = getString(fileItem.getInfoTextID());

                for (int y = 0; y < fileItem.getFileList().size(); y++) {

                    // Checked before each file, so a cancel stops after the current file and
                    // returns the number deleted so far.
                    if (isCancelled()) {
                        setRunning(false);
                        return deleted;
                    }
                    if (mediaWhatsAppManager.delete(fileItem.getFileList().get(y))) {
                        deleted++;
                    }
                    count++;
                    // The index y and the category's file count travel as strings because the
                    // progress type is String. onProgressUpdate parses them back with
                    // Integer.parseInt, so values[1] and values[2] must stay numeric.
                    publishProgress(String.format("<b>Excluindo %s</b><br> %s</br>", text, fileItem.getFileList().get(y).getName()), "" + y, "" + fileItem.getFileList().size());

                }
            } else {


                // Fetches every category with its file list for delete-all mode.
                fileItemList = mediaWhatsAppManager.getAllFileItemsInfo(true);


                for (int i = 0; i < fileItemList.size(); i++) {

                    // Checked between categories as well as between files, so a cancel never
                    // starts another category.
                    if (isCancelled()) {
                        setRunning(false);
                        return deleted;
                    }

                    fileItem = fileItemList.get(i);


                    text = getString(fileItem.getInfoTextID());

                    for (int y = 0; y < fileItem.getFileList().size(); y++) {

                        if (isCancelled()) {
                            setRunning(false);
                            return deleted;
                        }
                        if (mediaWhatsAppManager.delete(fileItem.getFileList().get(y))) {
                            deleted++;
                        }
                        count++;
                        // The maximum comes with every file of a category, so the bar restarts
                        // from zero for each media type.
                        publishProgress(String.format("<b>Excluindo %s</b><br> %s</br>", text, fileItem.getFileList().get(y).getName()), "" + y, "" + fileItem.getFileList().size());

                    }
                }
            }
            // True only when every attempted deletion succeeded, including the case where nothing
            // was attempted.
            clearAll = count == deleted;
            return deleted;

        }

        /**
         * Set true in onPreExecute and false by terminateProcess or by a cancelled doInBackground.
         */
        public boolean isRunning() {
            return running;
        }

        public void setRunning(boolean running) {
            this.running = running;
        }

        @Override
        protected void onCancelled() {
            terminateProcess(null);
        }

        /**
         * On cancellation this override receives the partial result; it does not call super, so
         * terminateProcess runs once with that count.
         */
        @Override
        protected void onCancelled(Integer integer) {
            terminateProcess(integer);
        }

        /**
         * Cancels with interruption, which doInBackground notices at its next isCancelled check.
         */
        @Override
        public void onClick(View v) {
            cancel(true);

        }

        @Override
        protected void onPostExecute(Integer result) {
            terminateProcess(result);
        }

        /**
         * The dialog starts indeterminate because the file total is unknown until the first
         * progress update.
         */
        @Override
        protected void onPreExecute() {
            setRunning(true);
            progressDialog.setMessage(Html.fromHtml("<b>Aguarde</b><br>Preparando para excluir arquivos...</br>"));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setIndeterminate(true);
            progressDialog.show();
        }

        @Override
        protected void onProgressUpdate(String... values) {
            // values[0] is the HTML status line, values[1] is the file index inside the current
            // category and values[2] the category's file count.
            String text = values[0];
            int pos = Integer.parseInt(values[1]);
            // The first update switches the bar to determinate. For a category of 20 files, index
            // 4 sets max 20 and progress 4; the last file has index 19, so the bar peaks at 19 of
            // 20 before the next category resets it.
            progressDialog.setIndeterminate(false);
            progressDialog.setMax(Integer.parseInt(values[2]));
            progressDialog.setMessage(Html.fromHtml(text));
            progressDialog.setProgress(pos);
        }
    }


}
