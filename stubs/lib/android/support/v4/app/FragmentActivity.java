/*
 * Stand-in for the Android support library's FragmentActivity, present only because Glide 3.7.0
 * links against it. No screen of the app is one, so Glide keeps to its framework-fragment path.
 */
package android.support.v4.app;

public class FragmentActivity extends android.app.Activity {
}
