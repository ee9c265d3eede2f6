/*
 * Stand-in for FirebaseUI Storage's Glide 3 model loader (not served here): Glide reads a
 * StorageReference from the Firebase Storage stand-in's folder.
 */
package com.firebase.ui.storage.images;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.stream.StreamModelLoader;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * loadData opens the file at the reference's path under FirebaseStorage.folder(), cleanup closes
 * it, and that same path serves as Glide's cache id.
 */
public class FirebaseImageLoader implements StreamModelLoader<StorageReference> {

    @Override
    public DataFetcher<InputStream> getResourceFetcher(StorageReference reference, int width, int height) {
        return new DataFetcher<InputStream>() {
            private InputStream stream;

            @Override
            public InputStream loadData(Priority priority) throws IOException {
                stream = new FileInputStream(new File(FirebaseStorage.folder(), reference.getPath()));
                return stream;
            }

            @Override
            public void cleanup() {
                try {
                    if (stream != null) stream.close();
                } catch (IOException ignored) {
                }
            }

            @Override
            public String getId() {
                return reference.getPath();
            }

            @Override
            public void cancel() {
            }
        };
    }
}
