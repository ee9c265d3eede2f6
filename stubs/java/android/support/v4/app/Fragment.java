/* Stand-in for the old support library's Fragment (not served here), which Glide 3 names in its overloads. */
package android.support.v4.app;

public class Fragment {
}
