/* Stand-in for the Firebase Realtime Database SDK: a path into the one in-process tree. */
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;

public class DatabaseReference {

    private final List<String> path;

    DatabaseReference(List<String> path) {
        this.path = path;
    }

    /**
     * Any key text is accepted here, while the real SDK throws DatabaseException for a key holding
     * '.', '#', '$', '[' or ']'.
     */
    public DatabaseReference child(String pathString) {
        if (pathString == null) throw new NullPointerException("Can't pass null for argument 'pathString' in child()");
        List<String> childPath = new ArrayList<>(path);
        childPath.addAll(FirebaseDatabase.split(pathString));
        return new DatabaseReference(childPath);
    }

    public DatabaseReference getRoot() {
        return new DatabaseReference(new ArrayList<>());
    }

    public Task<Void> setValue(Object value) {
        FirebaseDatabase.write(path, value);
        return Tasks.forResult(null);
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        FirebaseDatabase.listen(path, listener, false);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        FirebaseDatabase.listen(path, listener, true);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        FirebaseDatabase.unlisten(listener);
    }

    @Override
    public String toString() {
        return "https://standin.firebaseio.com/" + String.join("/", path);
    }
}
