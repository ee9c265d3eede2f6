/* Stand-in for Firebase Storage: a path to a stored object (a file under the stand-in's folder). */
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.IOException;

public class StorageReference {

    private final String path;

    StorageReference(String path) {
        this.path = path;
    }

    public StorageReference child(String pathString) {
        if (pathString == null || pathString.isEmpty()) throw new IllegalArgumentException("childName cannot be null or empty");
        return new StorageReference(path + "/" + pathString.replaceAll("^/+|/+$", ""));
    }

    public String getPath() {
        return path;
    }

    public Task<Uri> getDownloadUrl() {
        if (!new File(FirebaseStorage.folder(), path).isFile()) {
            // The real SDK fails here with a StorageException meaning the object was not found,
            // not an IOException.
            return Tasks.forException(new IOException("Object does not exist at location " + path));
        }
        try {
            return Tasks.forResult(Uri.parse(FirebaseStorage.serverUrl() + Uri.encode(path, "/")));
        } catch (IOException e) {
            return Tasks.forException(e);
        }
    }
}
