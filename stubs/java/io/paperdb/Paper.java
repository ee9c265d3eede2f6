/* Stand-in for Paper (io.paperdb, not served here): one book of values kept in the app's files. */
package io.paperdb;

import android.content.Context;

import java.io.File;

public class Paper {

    private static File folder;

    public static void init(Context context) {
        folder = new File(context.getFilesDir(), "io.paperdb");
    }

    public static Book book() {
        return new Book(folder);
    }
}
