/*
 * Stand-in for the Android support library's Fragment (no served version has the members the app
 * calls). It is the framework Fragment, which Robolectric runs.
 */
package android.support.v4.app;

public class Fragment extends android.app.Fragment {
}
