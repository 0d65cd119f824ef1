/*
 * Stand-in for the Android support library's AppCompatActivity: the framework Activity, whose
 * fragment manager and action bar stand for the support ones.
 */
package android.support.v7.app;

import android.app.ActionBar;
import android.app.Activity;
import android.app.FragmentManager;

public class AppCompatActivity extends Activity {
    public FragmentManager getSupportFragmentManager() {
        return getFragmentManager();
    }

    public ActionBar getSupportActionBar() {
        return getActionBar();
    }
}
