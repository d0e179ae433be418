// Stand-in for the backend function that answers the SDK's custom-token requests (a server that
// can't be had). For each request written under customToken/request/<key> {apiKey, userIdentifier},
// it looks the user up by "identifier" among the users of the database stand-in and answers at
// customToken/response/<key>: success with a token naming the user's uid (the form that the auth
// stand-in signs in with) and the user's organization, when that organization's apiKey
// (clientOrganizations/<org>/apiKey) is the one sent; failure with an error otherwise.
package server;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;

import java.util.HashMap;
import java.util.Map;

public final class CustomTokenFunction implements ChildEventListener {

    private final DatabaseReference root;

    private CustomTokenFunction(DatabaseReference root) {
        this.root = root;
    }

    /** Starts answering the requests written to this database, those already there included. */
    public static void deploy(FirebaseDatabase database) {
        DatabaseReference root = database.getReference();
        root.child("customToken").child("request").addChildEventListener(new CustomTokenFunction(root));
    }

    @Override
    public void onChildAdded(DataSnapshot request, String previousChildName) {
        final String key = request.getKey();
        final String apiKey = request.child("apiKey").getValue(String.class);
        String identifier = request.child("userIdentifier").getValue(String.class);
        if (apiKey == null || identifier == null) {
            answer(key, null, null, "Missing apiKey or userIdentifier");
            return;
        }
        root.child("users").orderByChild("identifier").equalTo(identifier)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot users) {
                        if (!users.getChildren().iterator().hasNext()) {
                            answer(key, null, null, "No user with this identifier");
                            return;
                        }
                        DataSnapshot user = users.getChildren().iterator().next();
                        final String uid = user.getKey();
                        final String organization = user.child("organization").getValue(String.class);
                        if (organization == null) {
                            answer(key, null, null, "User has no organization");
                            return;
                        }
                        root.child("clientOrganizations").child(organization).child("apiKey")
                                .addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(DataSnapshot orgKey) {
                                        if (apiKey.equals(orgKey.getValue(String.class))) {
                                            answer(key, uid, organization, null);
                                        } else {
                                            answer(key, null, null, "Invalid api key");
                                        }
                                    }

                                    @Override
                                    public void onCancelled(DatabaseError error) {
                                        answer(key, null, null, error.getMessage());
                                    }
                                });
                    }

                    @Override
                    public void onCancelled(DatabaseError error) {
                        answer(key, null, null, error.getMessage());
                    }
                });
    }

    private void answer(String key, String uid, String organization, String error) {
        Map<String, Object> response = new HashMap<>();
        response.put("result", uid != null ? "success" : "failure");
        response.put("token", uid != null ? uid : "");
        response.put("organization", organization != null ? organization : "");
        if (error != null) {
            response.put("error", error);
        }
        response.put("createdAt", ServerValue.TIMESTAMP);
        root.child("customToken").child("response").child(key).setValue(response);
    }

    @Override
    public void onChildChanged(DataSnapshot snapshot, String previousChildName) {
    }

    @Override
    public void onChildRemoved(DataSnapshot snapshot) {
    }

    @Override
    public void onChildMoved(DataSnapshot snapshot, String previousChildName) {
    }

    @Override
    public void onCancelled(DatabaseError error) {
    }
}
