/*
 * Lists the WhatsApp files of one media kind and lets the user open, multi-select, delete or share
 * them; the kind comes from the "tipo_midia" intent extra. onCreate maps the kind to a folder path
 * and a title. load then builds a fresh ImageAdapter and runs a LoadPhotos task off the UI thread,
 * which fills the adapter with MediaItems. Images, videos and audio come from the MediaStore;
 * databases and voice notes come from MediaWhatsAppManager. Selection state is spread over the
 * adapter's isSelectMode flag, each item's selected flag and the itemselecteds list. A long press
 * starts selection mode; clearSelection, or unselecting the last item, ends it.
 */
package cicero.brasil.clean_zap.activity;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cicero.brasil.clean_zap.App;
import cicero.brasil.clean_zap.R;
import cicero.brasil.clean_zap.adapter.ArrayAdapterCustom;
import cicero.brasil.clean_zap.anim.ExpandAnimation;
import cicero.brasil.clean_zap.configuracao.Tips;
import cicero.brasil.clean_zap.file.DeleteTask;
import cicero.brasil.clean_zap.file.MediaWhatsAppManager;
import cicero.brasil.clean_zap.model.FileItem;
import cicero.brasil.clean_zap.model.FileItem.TipoMidia;
import cicero.brasil.clean_zap.model.MediaItem;
import cicero.brasil.clean_zap.model.MediaItem.Tipo;
import cicero.brasil.clean_zap.util.ArrayList;
import cicero.brasil.clean_zap.util.Log;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Tells lint that the class targets Honeycomb, so calls at that API level are not flagged; it adds
 * no runtime version check.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class MediaViewActivity extends CleanBaseActivity implements View.OnClickListener, View.OnLongClickListener {

    /**
     * Holds the list view; showContentOrLoadingIndicator shows it or mLoadingView, never both.
     */
    private View mContentView;
    private View mLoadingView;
    /**
     * Assigned in onCreateOptionsMenu; setVisibleMenuOptions and the filter handlers in
     * onOptionsItemSelected use these afterward.
     */
    private MenuItem optionTodos;
    private MenuItem optionRecebidos;
    private MenuItem optionEnviados;
    /**
     * Replaced on every load call, so these always refer to the most recent filter's adapter and
     * task.
     */
    ImageAdapter myImageAdapter;
    LoadPhotos myAsyncTaskLoadFiles;
    private ProgressBar progressBar;
    private ListView listView;
    /**
     * Shared by every getView call, which overwrites it with the row being bound.
     */
    View row;
    private TextView textViewSelects;
    private View relativeLayoutSelects;
    private ImageButton btnExcluir, btnShare;
    /**
     * Items in the order the user selected them; delete reads their paths and share reads the
     * first entry.
     */
    private ArrayList<MediaItem> itemselecteds;
    private boolean isSelectMode = false;
    /**
     * Folder below the sdcard root, set by defineConfiguration; empty for an unmatched kind.
     */
    private String PATH = "";
    private String TITLE = "";
    /**
     * String form of a TipoMidia, compared against TipoMidia.X.toString() throughout the activity
     * and its inner classes.
     */
    private String tipoMidia;
    /**
     * When true, rows show a sent or received marker and the loader tags items by whether their
     * path contains "Sent".
     */
    private boolean haveFolderSend = false;
    /**
     * Filter options passed to LoadPhotos.execute; they arrive as opcoes[0] and pick the LIKE
     * pattern in getCursorFromPath.
     */
    private final int LOAD_TODOS = 0;
    private final int LOAD_RECEBIDOS = 1;
    private final int LOAD_ENVIDADOS = 2;
    /**
     * Whether the all/received/sent menu items may be shown; selection mode hides them for a
     * while, and this flag restores them afterward.
     */
    private boolean showMenu = true;

    View emptyView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment_media);

        // Read before defineConfiguration, which branches on it.
        tipoMidia = getIntent().getStringExtra("tipo_midia");

        // Must run before the title is set and before load, because it fills TITLE, PATH and
        // showMenu.
        defineConfiguration();

        getSupportActionBar().setTitle(TITLE);

        linearLayoutAds = (LinearLayout) findViewById(R.id.linearADS);

        Tips.show(this, "TIP_SELECTION_ITEMS", true);

        emptyView = findViewById(R.id.emptyView);

        textViewSelects = (TextView) findViewById(R.id.textViewSelects);
        relativeLayoutSelects = findViewById(R.id.relativeLayoutSelects);
        // The selection bar stays hidden until the first long press on a row.
        relativeLayoutSelects.setVisibility(View.GONE);

        itemselecteds = new ArrayList<MediaItem>();

        btnExcluir = (ImageButton) findViewById(R.id.btnExcluir);
        btnShare = (ImageButton) findViewById(R.id.btnShare);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        // Tints both action icons white so they show on the selection bar.
        btnExcluir.setColorFilter(getResources().getColor(R.color.white));
        btnShare.setColorFilter(getResources().getColor(R.color.white));

        btnExcluir.setOnClickListener(this);
        btnExcluir.setOnLongClickListener(this);
        btnShare.setOnClickListener(this);
        btnShare.setOnLongClickListener(this);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mLoadingView = findViewById(R.id.viewLoading);

        listView = (ListView) findViewById(R.id.listView);
        // The list switches to emptyView whenever the adapter reports a count of zero.
        listView.setEmptyView(emptyView);


        // The loading indicator alternates with the list itself.
        mContentView = listView;

        // The first load applies no sent/received filter.
        load(LOAD_TODOS);
    }

    /**
     * Maps tipoMidia to a folder, an action bar title and whether the sent/received filter
     * applies. For example, Video gives "/WhatsApp/Media/WhatsApp Video/" with the menu on, and
     * VoiceNote gives "/WhatsApp/Media/WhatsApp Voice Notes/" with it off. A kind matching no
     * branch leaves PATH and TITLE empty and showMenu false.
     */
    private void defineConfiguration() {
        showMenu = false;
        if (tipoMidia.equals(TipoMidia.Image.toString())) {
            showMenu = true;
            PATH = "/WhatsApp/Media/WhatsApp Images/";
            TITLE = getString(R.string.images);
        } else if (tipoMidia.equals(TipoMidia.ProfilePicture.toString())) {
            PATH = "/WhatsApp/Profile Pictures/";
            TITLE = getString(R.string.imagens_perfil);
        } else if (tipoMidia.equals(TipoMidia.WallPaper.toString())) {
            PATH = "/WhatsApp/Media/WallPaper/";
            TITLE = getString(R.string.wallpapers);
        } else if (tipoMidia.equals(TipoMidia.Video.toString())) {
            showMenu = true;
            PATH = "/WhatsApp/Media/WhatsApp Video/";
            TITLE = getString(R.string.videos);
        } else if (tipoMidia.equals(TipoMidia.VoiceNote.toString())) {
            PATH = "/WhatsApp/Media/WhatsApp Voice Notes/";
            TITLE = getString(R.string.voice_notes);
        } else if (tipoMidia.equals(TipoMidia.Databases.toString())) {
            PATH = "/WhatsApp/Databases/";
            TITLE = getString(R.string.databases);
        } else if (tipoMidia.equals(TipoMidia.Audio.toString())) {
            showMenu = true;
            PATH = "/WhatsApp/Media/WhatsApp Audio/";
            TITLE = getString(R.string.audios);
        }

        // Keeps a separate copy: showMenu is reused to restore menu visibility, while
        // haveFolderSend drives row markers and item tagging.
        haveFolderSend = showMenu;
    }

    /**
     * Each call starts from a new, empty adapter and a new task, so rows from an earlier filter
     * never mix with the new ones. The new adapter also starts outside selection mode.
     */
    private void load(int opcao) {
        myImageAdapter = new ImageAdapter(this, R.layout.file_whatsapp_info_row, new java.util.ArrayList<MediaItem>());
        listView.setAdapter(myImageAdapter);
        myAsyncTaskLoadFiles = new LoadPhotos(myImageAdapter);
        // The option becomes opcoes[0] in doInBackground.
        myAsyncTaskLoadFiles.execute(opcao);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // After inflating, the filter items are hidden for kinds whose folder has no Sent
        // subfolder.
        getMenuInflater().inflate(R.menu.media_view_activity, menu);

        optionTodos = menu.findItem(R.id.action_todos);
        optionRecebidos = menu.findItem(R.id.action_recebidos);
        optionEnviados = menu.findItem(R.id.action_enviados);

        setVisibleMenuOptions(showMenu);

        return true;
    }

    private void setVisibleMenuOptions(boolean isVisible) {
        optionTodos.setVisible(isVisible);
        optionRecebidos.setVisible(isVisible);
        optionEnviados.setVisible(isVisible);
    }

    /**
     * Leaves selection mode. With islistItemRemoved true, after DeleteTask finishes, it first
     * drops every adapter row whose MediaItem id matches a selected item. It matches by id, not by
     * object. It then unmarks all remaining rows, empties itemselecteds, animates the selection
     * bar, clears the adapter's select flag, refreshes the list and restores the filter menu.
     */
    private void clearSelection(boolean islistItemRemoved) {

        if (islistItemRemoved)
            for (int i = 0; i < itemselecteds.size(); i++)
                for (int ii = 0; ii < myImageAdapter.getCount(); ii++)
                    if (myImageAdapter.getItem(ii).getId() == itemselecteds.get(i).getId()) {
                        // remove(int) does not notify the list; the notifyDataSetChanged call
                        // below redraws it after all removals.
                        myImageAdapter.remove(ii);
                    }

        for (int i = 0; i < myImageAdapter.getCount(); i++) {
            myImageAdapter.getItem(i).setSelected(false);
        }

        itemselecteds.clear();

        // Uses the same ExpandAnimation, with the same 400 argument, that runs when the last item
        // is unselected by tapping.
        ExpandAnimation expandAni = new ExpandAnimation(relativeLayoutSelects, 400);
        relativeLayoutSelects.startAnimation(expandAni);

        // This is the flag the row listeners and onBackPressed read.
        myImageAdapter.isSelectMode = false;
        myImageAdapter.notifyDataSetChanged();

        // Brings back the filter items that the long press hid, but only where showMenu allows
        // them.
        setVisibleMenuOptions(showMenu);
    }

    /**
     * Backs the ListView with its own itemList. add, clear, getCount and getItem are overridden to
     * act on that list. The constructor keeps the list object it is given, so changes made through
     * either reference are the same list. getView binds each row and attaches the click and
     * long-click listeners that drive selection mode.
     */
    public class ImageAdapter extends ArrayAdapterCustom<MediaItem> {

        List<MediaItem> itemList = new java.util.ArrayList<MediaItem>();
        ViewHolder holder;
        /**
         * Used for dates in the current year, e.g. "05 Mar"; other years use dtFormatMedium, which
         * includes the year.
         */
        DateFormat dtFormatDayMonth = new SimpleDateFormat("dd MMM");
        DateFormat dtFormatMedium = DateFormat.getDateInstance(DateFormat.MEDIUM);
        /**
         * Set true by a long press and false when the last item is unselected or clearSelection
         * runs. The row listeners see this field, not the activity's isSelectMode.
         */
        public boolean isSelectMode = false;

        public ImageAdapter(Context context, int textViewResourceId, List<MediaItem> objects) {
            super(context, textViewResourceId, objects);
            itemList = objects;
        }

        @Override
        public void add(MediaItem object) {
            itemList.add(object);
        }

        @Override
        public void clear() {
            itemList.clear();
        }

        @Override
        public int getCount() {
            return itemList.size();
        }

        @Override
        public MediaItem getItem(int index) {
            return itemList.get(index);
        }

        @Override
        public long getItemId(int position) {
            // Always 0; clearSelection identifies rows by MediaItem.getId instead.
            return 0;
        }

        public List<MediaItem> getItemList() {
            return itemList;
        }

        /**
         * Caches a row's child views in its tag, so recycled rows skip findViewById.
         */
        class ViewHolder {
            TextView textTitle, textData, textSize;
            ImageView image, imageTipo, imageType;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // convertView is either null or a row being recycled; a recycled row already carries
            // its ViewHolder as a tag.
            row = convertView;

            if (row == null) {
                LayoutInflater inflater = getLayoutInflater();

                // Rows use row_grid, not the layout id passed to the constructor.
                row = inflater.inflate(R.layout.row_grid, parent, false);

                holder = new ViewHolder();
                holder.textTitle = (TextView) row.findViewById(R.id.text);
                holder.textData = (TextView) row.findViewById(R.id.textDate);
                holder.textSize = (TextView) row.findViewById(R.id.textSize);
                holder.image = (ImageView) row.findViewById(R.id.image);
                holder.imageTipo = (ImageView) row.findViewById(R.id.imageTipo);
                holder.imageType = (ImageView) row.findViewById(R.id.imageType);

                row.setTag(holder);
            } else {
                holder = (ViewHolder) row.getTag();
            }

            final MediaItem item = itemList.get(position);

            // Renders the title in bold through Html.fromHtml.
            holder.textTitle.setText(Html.fromHtml("<b>" + item.getTitle() + "</b>"));

            Calendar cl = Calendar.getInstance();
            Calendar cl1 = Calendar.getInstance();
            cl1.setTime(item.getData());

            // Dates from the current year omit the year
            if (cl1.get(Calendar.YEAR) == cl.get(Calendar.YEAR))
                holder.textData.setText(dtFormatDayMonth.format(item.getData()));
            else
                holder.textData.setText(dtFormatMedium.format(item.getData()));

            // Joins the two strings that MediaWhatsAppManager produces from the byte size.
            holder.textSize.setText(MediaWhatsAppManager.formatUnitSize(item.getSize()) + MediaWhatsAppManager.formatUnitData(item.getSize()));

            // Visual kinds show their thumbnail in image; other kinds show the kind icon in
            // imageType. Each branch hides the other view, because a recycled row may have come
            // from either case.
            if (tipoMidia.equals(TipoMidia.ProfilePicture.toString()) ||
                    tipoMidia.equals(TipoMidia.WallPaper.toString()) ||
                    tipoMidia.equals(TipoMidia.Image.toString()) ||
                    tipoMidia.equals(TipoMidia.Video.toString())) {
                holder.image.setImageBitmap(item.getImage());
                holder.imageType.setVisibility(View.GONE);
                holder.image.setVisibility(View.VISIBLE);
            } else {
                holder.imageType.setImageBitmap(item.getImage());
                holder.imageType.setVisibility(View.VISIBLE);
                holder.image.setVisibility(View.GONE);
            }

            // Sent items get the send icon tinted accent; everything else gets the receive icon
            // tinted blue_600.
            if (!haveFolderSend) {
                holder.imageTipo.setVisibility(View.GONE);
            } else {
                holder.imageTipo.setVisibility(View.VISIBLE);
                holder.imageTipo.setImageResource(item.getTipo().equals(Tipo.Enviado) ?
                        R.drawable.ic_send : R.drawable.ic_receive);
                holder.imageTipo.setColorFilter(getResources().getColor(item.getTipo().equals(Tipo.Enviado) ?
                        R.color.accent : R.color.blue_600));
            }

            // The background is set in both cases because a recycled row may still carry the
            // previous item's selected look.
            if (item.isSelected())
                row.setBackgroundDrawable(getResources().getDrawable(R.drawable.bkg_list_item_pressed));
            else
                row.setBackgroundDrawable(getResources().getDrawable(R.drawable.bkg_list_item));

            // A new listener is made on each bind, so it captures this position's item.
            row.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    // Resolves to the adapter's isSelectMode, the field closest in scope.
                    if (isSelectMode) {

                        if (item.isSelected()) {
                            item.setSelected(false);
                            itemselecteds.remove(item);
                            // Unselecting the last item leaves selection mode here, without
                            // clearSelection. No other row is selected at this point, so there is
                            // nothing to unmark.
                            if (itemselecteds.size() == 0) {
                                ExpandAnimation expandAni = new ExpandAnimation(relativeLayoutSelects, 400);
                                relativeLayoutSelects.startAnimation(expandAni);
                                isSelectMode = false;
                                setVisibleMenuOptions(showMenu);
                            }
                        } else {
                            item.setSelected(true);
                            itemselecteds.add(item);
                        }

                        // Fills the resource's format placeholder with the current count.
                        textViewSelects.setText(String.format(getString(R.string.itens_selecionados), itemselecteds.size()));

                        notifyDataSetChanged();

                    } else {
                        // Outside selection mode, a tap opens the file through
                        // App.launchIntentOpenFile.
                        File file = new File(item.getPath());

                        App.launchIntentOpenFile(MediaViewActivity.this, file);
                    }
                }
            });

            // The long-press listener exists only outside selection mode. Inside it the listener
            // is removed, so selection changes come from taps alone.
            if (!isSelectMode)
                row.setOnLongClickListener(new View.OnLongClickListener() {

                    @Override
                    public boolean onLongClick(View v) {

                        // The filter menu stays hidden while selection mode is on, so no reload
                        // can start mid-selection.
                        setVisibleMenuOptions(false);

                        // The bar is made visible and animated only on entry into selection mode.
                        if (!isSelectMode) {
                            ExpandAnimation expandAni = new ExpandAnimation(relativeLayoutSelects, 500);
                            relativeLayoutSelects.setVisibility(View.VISIBLE);
                            relativeLayoutSelects.startAnimation(expandAni);
                        }

                        isSelectMode = true;

                        // This is the same object as item, fetched again by position.
                        itemList.get(position).setSelected(true);
                        itemselecteds.add(item);

                        textViewSelects.setText(String.format(getString(R.string.itens_selecionados), itemselecteds.size()));

                        notifyDataSetChanged();


                        // Returning true consumes the long press, so the row's click listener does
                        // not also fire and toggle the item back.
                        return true;
                    }
                });
            else
                row.setOnLongClickListener(null);

            return row;
        }

        /**
         * Removes by index without notifying, so clearSelection can remove several rows and
         * refresh once; remove(MediaItem) below notifies on each call.
         */
        public void remove(int position) {
            itemList.remove(position);
        }

        @Override
        public void remove(MediaItem myObject) {
            itemList.remove(myObject);
            notifyDataSetChanged();
        }
    }

    /**
     * Loads the items for one filter option. The constructor runs on the UI thread and picks the
     * query columns, sort column, path column and content URI from tipoMidia. doInBackground
     * builds MediaItems and reports progress as {index, total} pairs. onPreExecute empties the
     * adapter and shows the loading view. onPostExecute gives the list to myImageAdapter, the
     * adapter created by the latest load call, and shows the list.
     */
    public class LoadPhotos extends AsyncTask<Integer, Integer[], List<MediaItem>> {

        ImageAdapter myTaskAdapter;
        DateFormat iso8601Format;
        /**
         * Row count of the cursor, used as the progress maximum and the loop bound.
         */
        private int count;
        String[] columns;
        String order_by;
        String path_column;
        Uri uriMedia;


        public LoadPhotos(ImageAdapter adapter) {
            myTaskAdapter = adapter;
            iso8601Format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            columns = getColumns();
            order_by = orderBy();
            path_column = pathColumn();
            uriMedia = getURIMedia();
        }

        /**
         * Images, profile pictures and wallpapers get a MediaStore micro thumbnail looked up by
         * id; videos get one from the video table. Other kinds get a fixed drawable that ignores
         * id, so the folder route calls this once with 0 and reuses the bitmap.
         */
        private Bitmap getThumb(int id) {
            Bitmap img;

            int picKind = MediaStore.Images.Thumbnails.MICRO_KIND;

            if (tipoMidia.equals(TipoMidia.Image.toString()) ||
                    tipoMidia.equals(TipoMidia.ProfilePicture.toString()) ||
                    tipoMidia.equals(TipoMidia.WallPaper.toString()))
                img = MediaStore.Images.Thumbnails.getThumbnail(getApplicationContext().getContentResolver(), id, picKind, null);
            else if (tipoMidia.equals(TipoMidia.Video.toString()))
                img = MediaStore.Video.Thumbnails.getThumbnail(getApplicationContext().getContentResolver(), id, picKind, null);
            else {
                if (tipoMidia.equals(TipoMidia.VoiceNote.toString()))
                    img = BitmapFactory.decodeResource(getResources(), R.drawable.ic_gravacoes);
                else if (tipoMidia.equals(TipoMidia.Databases.toString()))
                    img = BitmapFactory.decodeResource(getResources(), R.drawable.ic_data_base);
                else if (tipoMidia.equals(TipoMidia.Audio.toString()))
                    img = BitmapFactory.decodeResource(getResources(), R.drawable.ic_audio);
                else
                    img = BitmapFactory.decodeResource(getResources(), R.drawable.ic_doc_text_am);
            }

            return img;
        }

        /**
         * Each table gets the same five columns under its own constant names. doInBackground looks
         * columns up by name, so their order here does not matter.
         */
        private String[] getColumns() {

            String[] retorno = null;

            if (tipoMidia.equals(TipoMidia.Image.toString()) ||
                    tipoMidia.equals(TipoMidia.ProfilePicture.toString()) ||
                    tipoMidia.equals(TipoMidia.WallPaper.toString()))
                retorno = new String[]{MediaStore.Images.ImageColumns._ID, MediaStore.Images.ImageColumns.DISPLAY_NAME,
                        MediaStore.Images.ImageColumns.DATE_MODIFIED, MediaStore.Images.ImageColumns.DATA, MediaStore.Images.ImageColumns.SIZE};
            else if (tipoMidia.equals(TipoMidia.Video.toString()))
                retorno = new String[]{MediaStore.Video.VideoColumns._ID, MediaStore.Video.VideoColumns.DISPLAY_NAME,
                        MediaStore.Video.VideoColumns.DATE_MODIFIED, MediaStore.Video.VideoColumns.DATA, MediaStore.Video.VideoColumns.SIZE};
            else if (tipoMidia.equals(TipoMidia.VoiceNote.toString()) || tipoMidia.equals(TipoMidia.Audio.toString()))
                retorno = new String[]{MediaStore.Audio.AudioColumns._ID, MediaStore.Audio.AudioColumns.DISPLAY_NAME,
                        MediaStore.Audio.AudioColumns.DATE_MODIFIED, MediaStore.Audio.AudioColumns.DATA, MediaStore.Audio.AudioColumns.SIZE};
            else if (tipoMidia.equals(TipoMidia.Databases.toString()))
                retorno = new String[]{MediaStore.Files.FileColumns._ID, MediaStore.Files.FileColumns.DISPLAY_NAME,
                        MediaStore.Files.FileColumns.DATE_MODIFIED, MediaStore.Files.FileColumns.DATA, MediaStore.Files.FileColumns.SIZE};

            return retorno;
        }

        /**
         * Every branch yields DATE_MODIFIED; getCursorFromPath appends DESC, so newest files come
         * first.
         */
        private String orderBy() {

            String retorno = MediaStore.MediaColumns.DATE_MODIFIED;

            if (tipoMidia.equals(TipoMidia.Image.toString()) ||
                    tipoMidia.equals(TipoMidia.ProfilePicture.toString()) ||
                    tipoMidia.equals(TipoMidia.WallPaper.toString()) ||
                    tipoMidia.equals(TipoMidia.Video.toString()) ||
                    tipoMidia.equals(TipoMidia.VoiceNote.toString()) ||
                    tipoMidia.equals(TipoMidia.Audio.toString()))
                retorno = MediaStore.MediaColumns.DATE_MODIFIED;
            else if (tipoMidia.equals(TipoMidia.Databases.toString()))
                retorno = MediaStore.MediaColumns.DATE_MODIFIED;

            return retorno;
        }

        /**
         * Every branch yields DATA, the file path column that the LIKE filter matches against.
         */
        private String pathColumn() {
            String retorno = MediaStore.MediaColumns.DATA;
            if (tipoMidia.equals(TipoMidia.Image.toString()) ||
                    tipoMidia.equals(TipoMidia.ProfilePicture.toString()) ||
                    tipoMidia.equals(TipoMidia.WallPaper.toString()) ||
                    tipoMidia.equals(TipoMidia.Video.toString()) ||
                    tipoMidia.equals(TipoMidia.VoiceNote.toString()) ||
                    tipoMidia.equals(TipoMidia.Audio.toString()))
                retorno = MediaStore.MediaColumns.DATA;
            else if (tipoMidia.equals(TipoMidia.Databases.toString()))
                retorno = MediaStore.MediaColumns.DATA;

            return retorno;
        }

        /**
         * Profile pictures and wallpapers share the images table with Image; the folder filter in
         * the query tells them apart. Any unmatched kind also falls back to the images table.
         */
        private Uri getURIMedia() {
            Uri retorno;

            if (tipoMidia.equals(TipoMidia.Image.toString()) ||
                    tipoMidia.equals(TipoMidia.ProfilePicture.toString()) ||
                    tipoMidia.equals(TipoMidia.WallPaper.toString()))
                retorno = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            else if (tipoMidia.equals(TipoMidia.Video.toString()))
                retorno = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            else if (tipoMidia.equals(TipoMidia.VoiceNote.toString()) || tipoMidia.equals(TipoMidia.Audio.toString()))
                retorno = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            else if (tipoMidia.equals(TipoMidia.Databases.toString()))
                retorno = android.provider.MediaStore.Files.getContentUri(MediaWhatsAppManager.getSdcardPath() + PATH);
            else
                retorno = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

            return retorno;
        }

        /**
         * Builds "DATA LIKE ?" for the given option. With path "<sdcard>/WhatsApp/Media/WhatsApp
         * Images/", all and received both match "%<path>%", which includes the Sent subfolder;
         * doInBackground then skips Sent rows for received. Sent matches "<path>Sent/%", only
         * files under that subfolder.
         */
        private Cursor getCursorFromPath(String path, int opcao) {
            Cursor mCursor;

            String whereClause = path_column + " LIKE ? ";

            String[] whereArgument = new String[1];

            // There is no default branch, so any other option keeps the path without wildcards and
            // LIKE then needs an exact match.
            switch (opcao) {
                case LOAD_TODOS:
                    path = "%" + path + "%";
                    break;
                case LOAD_RECEBIDOS:
                    path = "%" + path + "%";
                    break;
                case LOAD_ENVIDADOS:
                    path = path + "Sent" + "/%";
                    break;
            }

            whereArgument[0] = path;

            // managedQuery ties the cursor's lifecycle to the activity, so this method never
            // closes it.
            mCursor = managedQuery(uriMedia, columns, whereClause, whereArgument, order_by + " DESC");

            return mCursor;
        }

        @Override
        protected List<MediaItem> doInBackground(Integer... opcoes) {

            List<MediaItem> retorno = new java.util.ArrayList<MediaItem>();

            if (!tipoMidia.equals(TipoMidia.Databases.toString()) && !tipoMidia.equals(TipoMidia.VoiceNote.toString())) {
                try {
                    Cursor mCursor = getCursorFromPath(MediaWhatsAppManager.getSdcardPath() + PATH, opcoes[0]);

                    // These generic MediaColumns names match the columns of every table queried
                    // here.
                    int id = mCursor.getColumnIndex(MediaStore.MediaColumns._ID);
                    int title = mCursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME);
                    int dateModified = mCursor.getColumnIndex(MediaStore.MediaColumns.DATE_MODIFIED);
                    int dados = mCursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                    int size = mCursor.getColumnIndex(MediaStore.MediaColumns.SIZE);

                    count = mCursor.getCount();
                    // Sets the bar's maximum before the first row is read.
                    publishProgress(new Integer[]{0, count});

                    for (int i = 0; i < count; i++) {
                        // Reports the index before the row is handled, so with 40 rows the bar
                        // moves 0, 1, … 39 and never reaches 40 here.
                        publishProgress(new Integer[]{i, count});

                        mCursor.moveToPosition(i);

                        // The MediaStore id is reused both as the item id and as the thumbnail
                        // key.
                        int idArquivo = mCursor.getInt(id);
                        String tituloArquivo = mCursor.getString(title);
                        String caminhoArquivo = mCursor.getString(dados);
                        long tamanhoArquivo = mCursor.getLong(size);

                        // The "received" view leaves out files from the Sent folder
                        if (haveFolderSend && opcoes[0] == LOAD_RECEBIDOS
                                && caminhoArquivo.contains("Sent"))
                            continue;

                        // The shown date comes from the file on disk, not from the cursor's
                        // DATE_MODIFIED column. A missing file gives lastModified 0, the epoch.
                        Date dtArquivo = new Date();
                        File f = new File(caminhoArquivo);
                        dtArquivo.setTime(f.lastModified());

                        Bitmap imagem = getThumb(idArquivo);

                        MediaItem item = new MediaItem(imagem, tituloArquivo);
                        item.setId(idArquivo);
                        item.setPath(caminhoArquivo);
                        item.setSize(tamanhoArquivo);
                        item.setData(dtArquivo);

                        // Any path containing "Sent" counts as sent. For example, ".../WhatsApp
                        // Images/Sent/a.jpg" becomes Enviado and ".../WhatsApp Images/b.jpg"
                        // becomes Recebido.
                        if (haveFolderSend)
                            if (caminhoArquivo.contains("Sent"))
                                item.setTipo(Tipo.Enviado);
                            else
                                item.setTipo(Tipo.Recebido);

                        retorno.add(item);
                    }


                } catch (Exception e) {
                    Log.d(e.getMessage());
                }

            } else {
                // The folder route does not use a cursor; the files come from
                // MediaWhatsAppManager.getFileItemInfo.
                MediaWhatsAppManager mediaWhatsAppManager = new MediaWhatsAppManager(MediaViewActivity.this);

                // One bitmap is shared by every row of this kind.
                Bitmap imagem = getThumb(0);
                if (tipoMidia.equals(TipoMidia.Databases.toString())) {
                    FileItem fileItem = mediaWhatsAppManager.getFileItemInfo(TipoMidia.Databases, null, true);

                    for (int i = 0; i < fileItem.getFileList().size(); i++) {
                        publishProgress(new Integer[]{i, fileItem.getFileList().size()});
                        File file = fileItem.getFileList().get(i);
                        MediaItem item = new MediaItem(imagem, file.getName());
                        // clearSelection finds the rows of deleted items by id, so each item
                        // gets its own.
                        item.setId(i);
                        // The tag is never shown for these kinds, because haveFolderSend is false
                        // for databases and voice notes.
                        item.setTipo(Tipo.Enviado);
                        item.setImage(imagem);
                        item.setPath(file.getPath());
                        item.setSize(file.length());
                        item.setData(new Date(file.lastModified()));

                        retorno.add(item);
                    }
                } else {
                    // Same as the databases branch; only the folder kind differs, and getThumb has
                    // already chosen the icon.
                    FileItem fileItem = mediaWhatsAppManager.getFileItemInfo(TipoMidia.VoiceNote, null, true);

                    for (int i = 0; i < fileItem.getFileList().size(); i++) {
                        publishProgress(new Integer[]{i, fileItem.getFileList().size()});
                        File file = fileItem.getFileList().get(i);
                        MediaItem item = new MediaItem(imagem, file.getName());
                        item.setId(i);
                        item.setTipo(Tipo.Enviado);
                        item.setImage(imagem);
                        item.setPath(file.getPath());
                        item.setSize(file.length());
                        item.setData(new Date(file.lastModified()));

                        retorno.add(item);
                    }
                }
            }

            return retorno;
        }

        /**
         * Each update is one {index, total} pair; the total is reapplied as the maximum every
         * time.
         */
        @Override
        protected void onProgressUpdate(Integer[]... values) {
            progressBar.setMax(values[0][1]);
            progressBar.setProgress(values[0][0]);
        }

        @Override
        protected void onPreExecute() {
            // Empties the list before loading starts; clear does not notify, and the loading view
            // covers the list meanwhile.
            myTaskAdapter.clear();
            showContentOrLoadingIndicator(false);
            progressBar.setProgress(0);
        }

        @Override
        protected void onPostExecute(List<MediaItem> result) {
            // Writes into myImageAdapter rather than myTaskAdapter; load makes them the same
            // object for each task it starts.
            myImageAdapter.cleanAndAddAll(result);
            showContentOrLoadingIndicator(true);
        }
    }

    /**
     * Passing true shows the list and hides the loading view; passing false does the reverse.
     */
    private void showContentOrLoadingIndicator(boolean contentLoaded) {
        final View viewToHide = contentLoaded ? mLoadingView : mContentView;
        final View viewToShow = contentLoaded ? mContentView : mLoadingView;
        viewToShow.setVisibility(View.VISIBLE);
        viewToHide.setVisibility(View.GONE);
    }

    /**
     * In selection mode, Back only leaves selection. Otherwise it cancels the loader, allowing it
     * to interrupt the background thread, and closes the activity.
     */
    @Override
    public void onBackPressed() {
        if (myImageAdapter.isSelectMode)
            clearSelection(false);
        else {
            if (!myAsyncTaskLoadFiles.isCancelled())
                myAsyncTaskLoadFiles.cancel(true);

            finish();
        }

    }

    /**
     * Up works like Back but skips the selection check. Each filter item is ignored if it is
     * already checked, so choosing it again does not reload. Otherwise the other two items are
     * unchecked by hand and load runs with the matching option.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                if (!myAsyncTaskLoadFiles.isCancelled())
                    myAsyncTaskLoadFiles.cancel(true);
                finish();
                break;
            case R.id.action_todos:
                if (!item.isChecked()) {
                    item.setChecked(true);
                    optionRecebidos.setChecked(false);
                    optionEnviados.setChecked(false);
                    load(LOAD_TODOS);
                }
                break;
            case R.id.action_recebidos:
                if (!item.isChecked()) {
                    item.setChecked(true);
                    optionTodos.setChecked(false);
                    optionEnviados.setChecked(false);
                    load(LOAD_RECEBIDOS);
                }
                break;
            case R.id.action_enviados:
                if (!item.isChecked()) {
                    item.setChecked(true);
                    optionRecebidos.setChecked(false);
                    optionTodos.setChecked(false);
                    load(LOAD_ENVIDADOS);
                }
                break;
            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

    /**
     * Delete asks for confirmation, showing the count of selected files in the title. It then
     * passes their paths to DeleteTask, and when the task finishes, clearSelection(true) removes
     * the matching rows. Share handles a single selection only.
     */
    @Override
    public void onClick(View v) {
        if (v == btnExcluir) {

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.excluir_item) + " "
                    + itemselecteds.size() + " " + getString(R.string.arquivos));
            builder.setMessage(R.string.excluir_arquivo_confirmacao);

            builder.setNegativeButton(R.string.nao, null);

            builder.setPositiveButton(R.string.sim, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {

                    // Paths are collected when the user confirms, from the selection as it stands
                    // then.
                    java.util.ArrayList<String> retorno = new java.util.ArrayList<String>();

                    for (int i = 0; i < itemselecteds.size(); i++)
                        retorno.add(itemselecteds.get(i).getPath());

                    DeleteTask deleteTask = new DeleteTask(MediaViewActivity.this);
                    deleteTask.setOnPostExecuteListener(new DeleteTask.OnPostExecuteListener() {

                        @Override
                        public void onPostExecute() {
                            // Runs when DeleteTask reports completion; rows are removed by id, not
                            // by path.
                            clearSelection(true);
                        }
                    });
                    deleteTask.execute(retorno);
                }

            });

            builder.show();

        } else if (v == btnShare) {
            // Sharing only works for a single selected item; with none selected, nothing happens.
            // The MIME type follows the file's extension.
            if (itemselecteds.size() > 1) {
                App.showAppMsg(this, getString(R.string.alert_selection_share));
            } else if (itemselecteds.size() == 1) {
                Intent shareImage = new Intent(Intent.ACTION_SEND);
                // App.getMimeType derives the type from the file, and the file itself is attached
                // as a file URI in EXTRA_STREAM.
                shareImage.setType(App.getMimeType(new File(itemselecteds.get(0).getPath())));
                shareImage.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(itemselecteds.get(0).getPath())));
                startActivity(Intent.createChooser(shareImage, getString(R.string.compartilhar)));
            }
        }

    }

    /**
     * Long-pressing either action button shows its label as a short toast near the top right,
     * offset 5 and 10. Returning true stops the click action from also firing.
     */
    @Override
    public boolean onLongClick(View v) {
        Toast toast;

        if (v == btnExcluir) {
            toast = Toast.makeText(MediaViewActivity.this, getString(R.string.excluir_item), Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.TOP | Gravity.RIGHT, 5, 10);
            toast.show();
        } else if (v == btnShare) {
            toast = Toast.makeText(MediaViewActivity.this, getString(R.string.compartilhar), Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.TOP | Gravity.RIGHT, 5, 10);
            toast.show();
        }

        return true;
    }

}
