/*
 * Shows the app log in a text view and lets the user clear it. onCreateView finds the views and
 * starts a LoadLog background task that reads the log. The delete menu item asks for confirmation
 * and then runs LoadLog(true), which clears the log instead of reading it. Each task hides the
 * content and the options menu while it works, then restores them and shows either the log as HTML
 * or a "no log" message. The three view fields are shared with the inner task, so a LoadLog may
 * only start after onCreateView has set them.
 */
package cicero.brasil.clean_zap.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cicero.brasil.clean_zap.App;
import cicero.brasil.clean_zap.R;
import cicero.brasil.clean_zap.util.Log;

public class LogBaseFragment extends BaseFragmentClean{

    /**
     * Set in onCreateView and read by LoadLog on the UI thread; they are null until the view
     * exists.
     */
    TextView robotoTextViewLog;
    View viewContent;
    View viewLoading;

    public LogBaseFragment() {


    }

    @Override
    public boolean finish() {
        return false;
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The log menu items are added before the superclass adds any of its own.
        inflater.inflate(R.menu.fragment_log, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v =inflater.inflate(R.layout.fragment_log, container, false);

        robotoTextViewLog = (TextView) v.findViewById(R.id.textViewLog);
        viewContent = v.findViewById(R.id.viewContent);
        viewLoading = v.findViewById(R.id.viewLoading);

        // A load starts each time the view is created, so a recreated view reads the log again.
        new LoadLog().execute();

        return v;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // True marks the item as handled; only the delete action is handled here and every other
        // item goes to the superclass.
        boolean retorno = true;

        switch (item.getItemId()) {
            case R.id.action_delete_all:
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(R.string.limpar_log_question);
                builder.setPositiveButton(R.string.sim, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Clearing runs only after the user confirms, and the same task then shows
                        // the emptied log.
                        new LoadLog(true).execute();
                    }
                });
                // A null listener means the negative button only dismisses the dialog.
                builder.setNegativeButton(R.string.nao, null);
                builder.setIcon(android.R.drawable.ic_dialog_alert);
                builder.show();
                break;

            default:
                retorno = super.onOptionsItemSelected(item);
        }

        return retorno;
    }
    private class LoadLog extends AsyncTask<Void, Void, StringBuilder> {

        /**
         * False unless set by the constructor, so the no-argument form only reads the log.
         */
        boolean isDelete;

        public LoadLog(){

        }
        public LoadLog(boolean isDelete){
            this.isDelete=isDelete;
        }

        @Override
        protected void onPreExecute() {
            // Hiding the menu while the task runs keeps delete from being chosen again mid-task;
            // onPostExecute turns it back on.
            setHasOptionsMenu(false);

            viewContent.setVisibility(View.GONE);
            viewLoading.setVisibility(View.VISIBLE);

        }

        @Override
        protected StringBuilder doInBackground(Void... params) {

            // The clear runs on the background thread, off the UI thread.
            if(isDelete){
                Log.clearLog();
            }

            // After a delete the log is not read again; the empty builder makes onPostExecute show
            // the not_log text.
            return isDelete ? new StringBuilder() : Log.readLog();
        }

        @Override
        protected void onPostExecute(StringBuilder result) {
            setHasOptionsMenu(true);

            viewContent.setVisibility(View.VISIBLE);
            viewLoading.setVisibility(View.GONE);

            // A non-empty result is parsed as HTML, so markup in the log is rendered rather than
            // shown as text.
            if(result.length()>0) {
                robotoTextViewLog.setText(Html.fromHtml(result.toString()));
            } else {
                robotoTextViewLog.setText(R.string.not_log);
            }

            // The confirmation message appears only after a delete, never after a plain load, and
            // only while the screen is still attached.
            if(isDelete && isAdded()){
                App.showAppMsg(getActivity(), getString(R.string.limpar_log_concluido));
            }

        }


    }
}
