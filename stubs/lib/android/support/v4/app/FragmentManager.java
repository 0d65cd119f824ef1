/*
 * Stand-in for the Android support library's FragmentManager, present only because Glide 3.7.0
 * links against it; the app's screens use the framework FragmentManager.
 */
package android.support.v4.app;

public abstract class FragmentManager {
}
