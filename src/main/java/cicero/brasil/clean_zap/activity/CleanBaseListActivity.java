/*
 * Empty ListActivity subclass that adds no fields or behaviour of its own.
 */
package cicero.brasil.clean_zap.activity;

import android.app.ListActivity;

public class CleanBaseListActivity extends ListActivity {
}
