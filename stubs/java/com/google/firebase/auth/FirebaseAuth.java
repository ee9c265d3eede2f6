/*
 * Stand-in for Firebase Auth (a sign-in service, not rebuilt here): accounts are read from
 * stubs/seed/accounts.json (system property standin.seed overrides the folder); new accounts live in
 * memory. Nobody is signed in until the app signs an account in.
 */
package com.google.firebase.auth;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Every task here is already complete, and failures are plain Exceptions with fixed messages. The
 * real SDK answers asynchronously and fails with its own FirebaseAuth exception types. The
 * signed-in user lives only in this static instance and does not survive a restart as it does in
 * the real SDK. New uids are the first 28 hex characters of a random UUID with its dashes removed.
 * reset() has no counterpart in the real API.
 */
public class FirebaseAuth {

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();
    private final List<Account> accounts = new ArrayList<>();
    private FirebaseUser currentUser;

    private FirebaseAuth() {
        reset();
    }

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        for (Account account : accounts) {
            if (account.email.equalsIgnoreCase(email.trim())) {
                if (!account.password.equals(password)) {
                    return Tasks.forException(new Exception("The password is invalid."));
                }
                currentUser = account.user;
                return Tasks.forResult(new AuthResult(currentUser));
            }
        }
        return Tasks.forException(new Exception("There is no user record corresponding to this identifier."));
    }

    public Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        for (Account account : accounts) {
            if (account.email.equalsIgnoreCase(email.trim())) {
                return Tasks.forException(new Exception("The email address is already in use by another account."));
            }
        }
        if (password.length() < 6) {
            return Tasks.forException(new Exception("The given password is invalid. Password should be at least 6 characters."));
        }
        String uid = UUID.randomUUID().toString().replace("-", "").substring(0, 28);
        Account account = new Account(email.trim(), password, new FirebaseUser(uid, null, null));
        accounts.add(account);
        currentUser = account.user;
        return Tasks.forResult(new AuthResult(currentUser));
    }

    public void signOut() {
        currentUser = null;
    }

    /** Signs out and reads the seeded accounts again. */
    public void reset() {
        currentUser = null;
        accounts.clear();
        File file = new File(System.getProperty("standin.seed", "stubs/seed"), "accounts.json");
        if (!file.exists()) return;
        try {
            JSONArray list = new JSONArray(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            for (int i = 0; i < list.length(); i++) {
                JSONObject a = list.getJSONObject(i);
                String photo = a.optString("photoUrl", null);
                accounts.add(new Account(a.getString("email"), a.getString("password"),
                        new FirebaseUser(a.getString("uid"), a.optString("displayName", null), photo == null ? null : Uri.parse(photo))));
            }
        } catch (Exception e) {
            throw new IllegalStateException("Bad seed accounts", e);
        }
    }

    private static class Account {
        final String email, password;
        final FirebaseUser user;

        Account(String email, String password, FirebaseUser user) {
            this.email = email;
            this.password = password;
            this.user = user;
        }
    }
}
