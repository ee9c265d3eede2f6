/*
 * Stand-in for the old support library's FragmentActivity (not served here), which Glide 3 names in
 * its overloads. Nothing in the app extends it, so Glide takes its android.app.Activity path.
 */
package android.support.v4.app;

public class FragmentActivity extends android.app.Activity {
}
