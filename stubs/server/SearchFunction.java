// Stand-in for the backend function that answers the SDK's search requests (a server that can't
// be had). For each request written under RPC/search/request/<key> {type "nuggets", query,
// authUUID, organization}, it answers at RPC/search/response/<key> {success, results}: the
// nuggets of the organization (clientOrganizations/<org>/nuggets/<type>/<key>) in the user's feed
// (userFeed/<uid>/<type>/<key>) whose name or notes hold every word of the query, ignoring case,
// each with its key as "id" and its classificationType; newest first.
package server;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class SearchFunction implements ChildEventListener {

    private final DatabaseReference root;

    private SearchFunction(DatabaseReference root) {
        this.root = root;
    }

    /** Starts answering the search requests written to this database, those already there included. */
    public static void deploy(FirebaseDatabase database) {
        DatabaseReference root = database.getReference();
        root.child("RPC").child("search").child("request").addChildEventListener(new SearchFunction(root));
    }

    @Override
    public void onChildAdded(DataSnapshot request, String previousChildName) {
        final String key = request.getKey();
        final String query = String.valueOf(request.child("query").getValue()).toLowerCase(Locale.ROOT).trim();
        final String uid = String.valueOf(request.child("authUUID").getValue());
        Object organization = request.child("organization").getValue();
        if (organization == null || query.isEmpty()) {
            answer(key, false, new ArrayList<Map<String, Object>>());
            return;
        }
        root.child("clientOrganizations").child(String.valueOf(organization))
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot org) {
                        List<Map<String, Object>> results = new ArrayList<>();
                        for (DataSnapshot type : org.child("userFeed").child(uid).getChildren()) {
                            for (DataSnapshot entry : type.getChildren()) {
                                DataSnapshot nugget = org.child("nuggets").child(type.getKey()).child(entry.getKey());
                                if (nugget.getValue() instanceof Map && matches(nugget, query)) {
                                    @SuppressWarnings("unchecked")
                                    Map<String, Object> result = new HashMap<>((Map<String, Object>) nugget.getValue());
                                    result.put("id", nugget.getKey());
                                    result.put("classificationType", type.getKey());
                                    results.add(result);
                                }
                            }
                        }
                        Collections.sort(results, new Comparator<Map<String, Object>>() {
                            @Override
                            public int compare(Map<String, Object> a, Map<String, Object> b) {
                                return Long.compare(time(b), time(a));
                            }
                        });
                        answer(key, true, results);
                    }

                    @Override
                    public void onCancelled(DatabaseError error) {
                        answer(key, false, new ArrayList<Map<String, Object>>());
                    }
                });
    }

    private static boolean matches(DataSnapshot nugget, String query) {
        String text = (nugget.child("name").getValue() + " " + nugget.child("notes").getValue()).toLowerCase(Locale.ROOT);
        for (String word : query.split("\\s+")) {
            if (!text.contains(word)) return false;
        }
        return true;
    }

    private static long time(Map<String, Object> nugget) {
        Object createdAt = nugget.get("createdAt");
        return createdAt instanceof Number ? ((Number) createdAt).longValue() : 0;
    }

    private void answer(String key, boolean success, List<Map<String, Object>> results) {
        Map<String, Object> response = new HashMap<>();
        response.put("success", success);
        response.put("results", results);
        root.child("RPC").child("search").child("response").child(key).setValue(response);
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
