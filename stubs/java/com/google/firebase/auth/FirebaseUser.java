/* Stand-in for Firebase Auth: the signed-in account. */
package com.google.firebase.auth;

import android.net.Uri;

/**
 * isEmailVerified always returns false here, whereas the real user reports the account's actual
 * verification state.
 */
public class FirebaseUser {

    private final String uid, displayName;
    private final Uri photoUrl;

    FirebaseUser(String uid, String displayName, Uri photoUrl) {
        this.uid = uid;
        this.displayName = displayName;
        this.photoUrl = photoUrl;
    }

    public String getUid() {
        return uid;
    }

    public String getDisplayName() {
        return displayName;
    }

    public Uri getPhotoUrl() {
        return photoUrl;
    }

    public boolean isEmailVerified() {
        return false;
    }
}
