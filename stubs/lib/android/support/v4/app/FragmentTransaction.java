/*
 * Stand-in for the Android support library's FragmentTransaction, present only because Glide 3.7.0
 * links against it.
 */
package android.support.v4.app;

public abstract class FragmentTransaction {
}
