/*
 * Stand-in for the Android support library's DialogFragment: the framework DialogFragment, shown
 * through the FragmentManager that show() is given.
 */
package android.support.v4.app;

public class DialogFragment extends android.app.DialogFragment {
}
