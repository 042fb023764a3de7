/*
 * Launcher activity that lists three screens in a drawer and swaps the matching fragment into the
 * frame container when a row is clicked. displayView keeps the current fragment in a field so that
 * Back can be offered to it first. It also marks the row, sets the action-bar title from that
 * row's item and closes the drawer. The action bar's up button opens the drawer rather than
 * navigating up. updateHeaderDrawerInfo fills the drawer's free-space and WhatsApp-size texts from
 * the manager it is given.
 */
package cicero.brasil.clean_zap.activity;

import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cicero.brasil.clean_zap.R;
import cicero.brasil.clean_zap.adapter.NavDrawerListAdapter;
import cicero.brasil.clean_zap.file.MediaWhatsAppManager;
import cicero.brasil.clean_zap.fragment.BaseFragmentClean;
import cicero.brasil.clean_zap.fragment.FileExplorerBaseFragment;
import cicero.brasil.clean_zap.fragment.HomeFragment;
import cicero.brasil.clean_zap.fragment.LogBaseFragment;
import cicero.brasil.clean_zap.model.NavDrawerItem;

import java.util.ArrayList;

/**
 * The launcher screen: a navigation drawer over the home list, the file explorer and the log.
 */
public class MainActivity extends CleanBaseActivity {

    private DrawerLayout mDrawerLayout;
    private View mDrawer;
    private NavDrawerListAdapter adapter;
    /**
     * The fragment shown last by displayView. It stays null after a restore from saved state,
     * since displayView is not called then, and Back then goes straight to the activity.
     */
    private BaseFragmentClean fragment;
    private TextView textViewFreeSpace;
    private TextView textViewSizeWhatsApp;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawer = findViewById(R.id.drawer);
        textViewFreeSpace = (TextView) findViewById(R.id.textViewFreeSpace);
        textViewSizeWhatsApp = (TextView) findViewById(R.id.textViewSizeWhatsApp);

        // The positions match displayView: home, file explorer, log.
        ArrayList<NavDrawerItem> navDrawerItems = new ArrayList<>();
        navDrawerItems.add(new NavDrawerItem(getString(R.string.inicio), R.drawable.ic_launcher));
        navDrawerItems.add(new NavDrawerItem(getString(R.string.explorador), R.drawable.folder));
        navDrawerItems.add(new NavDrawerItem(getString(R.string.log), R.drawable.ic_doc_text_am));
        adapter = new NavDrawerListAdapter(this, navDrawerItems);

        ListView mDrawerList = (ListView) findViewById(R.id.list_slidermenu);
        mDrawerList.setAdapter(adapter);
        mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                displayView(position);
            }
        });

        // Shows the home button, which onOptionsItemSelected turns into opening the drawer.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // On recreation the fragment manager restores the fragment already in the frame, so home
        // is put there only on a fresh start.
        if (savedInstanceState == null)
            displayView(0);
    }

    private void displayView(int position) {
        switch (position) {
            case 1:
                fragment = new FileExplorerBaseFragment();
                break;
            case 2:
                fragment = new LogBaseFragment();
                break;
            default:
                fragment = new HomeFragment();
                break;
        }

        // No back-stack entry is added, so Back never returns to the previous drawer screen; it
        // reaches the fragment and then the activity.
        getFragmentManager().beginTransaction().replace(R.id.frame_container, fragment).commit();

        adapter.setPositionSelected(position);
        // Position 1, for example, titles the bar with the explorer's string, Explorador de
        // arquivos in the tests.
        getSupportActionBar().setTitle(((NavDrawerItem) adapter.getItem(position)).getTitle());
        mDrawerLayout.closeDrawer(mDrawer);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            mDrawerLayout.openDrawer(mDrawer);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The shown fragment handles back first; the activity goes back only when it does not.
     */
    @Override
    public void onBackPressed() {
        if (fragment == null || !fragment.onBackPressed())
            super.onBackPressed();
    }

    public void updateHeaderDrawerInfo(MediaWhatsAppManager mediaWhatsAppManager) {
        textViewFreeSpace.setText(getString(R.string.espaco_livre, mediaWhatsAppManager.getFreeSpaceSdCardFromated()));
        textViewSizeWhatsApp.setText(getString(R.string.tamanho_whatsapp, mediaWhatsAppManager.getSizePathWhatsAppStr()));
    }
}
