// Stand-in for Firebase Authentication (com.google.firebase.auth.FirebaseAuth), a sign-in service that
// is not rebuilt: one signed-in user per FirebaseApp, set by signInWithCustomToken and cleared by
// signOut. The token names the uid: a token of three dot-separated parts is read as a JWT whose
// payload carries a "uid" claim; any other token is the uid itself. Auth-state listeners hear the
// current state when added and each change after, on the main looper.
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public class FirebaseAuth {

    public interface AuthStateListener {
        void onAuthStateChanged(FirebaseAuth auth);
    }

    /** One per FirebaseApp object: an app made anew (as each test does) starts afresh. */
    private static final Map<FirebaseApp, FirebaseAuth> instances = new IdentityHashMap<>();

    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<AuthStateListener> listeners = new ArrayList<>();
    private FirebaseUser currentUser;

    public static synchronized FirebaseAuth getInstance(FirebaseApp app) {
        FirebaseAuth auth = instances.get(app);
        if (auth == null) {
            auth = new FirebaseAuth();
            instances.put(app, auth);
        }
        return auth;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public String getUid() {
        return currentUser == null ? null : currentUser.getUid();
    }

    public Task<AuthResult> signInWithCustomToken(String token) {
        if (token == null || token.isEmpty()) throw new IllegalArgumentException("Given String is empty or null");
        final FirebaseUser user;
        try {
            user = new FirebaseUser(uidOf(token));
        } catch (RuntimeException e) {
            return Tasks.forException(new IllegalArgumentException("The custom token format is incorrect", e));
        }
        currentUser = user;
        notifyListeners();
        return Tasks.<AuthResult>forResult(new AuthResult() {
            @Override
            public FirebaseUser getUser() {
                return user;
            }
        });
    }

    private static String uidOf(String token) {
        String[] parts = token.split("\\.");
        if (parts.length != 3) return token;
        byte[] payload = Base64.decode(parts[1], Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
        JsonObject claims = JsonParser.parseString(new String(payload, StandardCharsets.UTF_8)).getAsJsonObject();
        return claims.get("uid").getAsString();
    }

    public void signOut() {
        currentUser = null;
        notifyListeners();
    }

    public void addAuthStateListener(AuthStateListener listener) {
        listeners.add(listener);
        post(listener);
    }

    public void removeAuthStateListener(AuthStateListener listener) {
        listeners.remove(listener);
    }

    private void notifyListeners() {
        for (AuthStateListener listener : new ArrayList<>(listeners)) post(listener);
    }

    private void post(final AuthStateListener listener) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (listeners.contains(listener)) listener.onAuthStateChanged(FirebaseAuth.this);
            }
        });
    }
}
