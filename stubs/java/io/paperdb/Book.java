/* Stand-in for Paper (io.paperdb): a key-value book, one serialized file per key. */
package io.paperdb;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class Book {

    private final File folder;

    Book(File folder) {
        this.folder = folder;
    }

    @SuppressWarnings("unchecked")
    public <T> T read(String key) {
        File file = new File(folder, key + ".pt");
        if (!file.exists()) return null;
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return (T) in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            throw new RuntimeException("Couldn't read " + key, e);
        }
    }

    public <T> Book write(String key, T value) {
        folder.mkdirs();
        // Values must be Serializable for Java serialization here, while real Paper serializes
        // with Kryo and has no such need.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(folder, key + ".pt")))) {
            out.writeObject(value);
        } catch (IOException e) {
            throw new RuntimeException("Couldn't write " + key, e);
        }
        return this;
    }
}
