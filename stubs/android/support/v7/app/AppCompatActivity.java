/*
 * Stand-in for the Android support library's AppCompatActivity (not served by the registries
 * here): a platform Activity whose support action bar hands on to the platform action bar.
 */
package android.support.v7.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {

    public ActionBar getSupportActionBar() {
        return getActionBar() == null ? null : new ActionBar(getActionBar());
    }
}
