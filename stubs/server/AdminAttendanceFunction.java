// Stand-in for the backend function that answers the attendance report's requests (a server that
// can't be had). For each request written under getAdminAttendanceRequest/request/<key> {org, date
// (epoch milliseconds)}, it reads the attendance events of every user of that organization
// (clientOrganizations/<org>/attendanceEvents/<uid>/<event key>) and answers at
// getAdminAttendanceRequest/response/<key>: {status: "success", data: [...]}, one entry per event
// made on the request's local day, in time order: event, name (the user's first and last name
// under users/<uid>), time, lat, long, inAccurate; without data when there is none.
package server;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class AdminAttendanceFunction implements ChildEventListener {

    private final DatabaseReference root;

    private AdminAttendanceFunction(DatabaseReference root) {
        this.root = root;
    }

    /** Starts answering the requests written to this database, those already there included. */
    public static void deploy(FirebaseDatabase database) {
        DatabaseReference root = database.getReference();
        root.child("getAdminAttendanceRequest").child("request").addChildEventListener(new AdminAttendanceFunction(root));
    }

    @Override
    public void onChildAdded(DataSnapshot request, String previousChildName) {
        final String key = request.getKey();
        String org = request.child("org").getValue(String.class);
        Object date = request.child("date").getValue();
        if (org == null || !(date instanceof Number)) {
            answer(key, "failure", null);
            return;
        }
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(((Number) date).longValue());
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        final long start = day.getTimeInMillis();
        day.add(Calendar.DATE, 1);
        final long end = day.getTimeInMillis();
        root.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot all) {
                List<Map<String, Object>> data = new ArrayList<>();
                for (DataSnapshot user : all.child("clientOrganizations").child(org).child("attendanceEvents").getChildren()) {
                    DataSnapshot profile = all.child("users").child(user.getKey());
                    String name = (text(profile.child("firstName")) + " " + text(profile.child("lastName"))).trim();
                    for (DataSnapshot event : user.getChildren()) {
                        Object time = event.child("createdAt").getValue();
                        if (!(time instanceof Number)) continue;
                        long millis = ((Number) time).longValue();
                        if (millis < start || millis >= end) continue;
                        Map<String, Object> entry = new HashMap<>();
                        entry.put("event", event.child("event").getValue(String.class));
                        entry.put("name", name);
                        entry.put("time", millis);
                        DataSnapshot location = event.child("location");
                        if (location.child("latitude").getValue() instanceof Number) {
                            entry.put("lat", ((Number) location.child("latitude").getValue()).doubleValue());
                        }
                        if (location.child("longitude").getValue() instanceof Number) {
                            entry.put("long", ((Number) location.child("longitude").getValue()).doubleValue());
                        }
                        if (location.child("inaccurate").getValue() instanceof Boolean) {
                            entry.put("inAccurate", location.child("inaccurate").getValue());
                        }
                        data.add(entry);
                    }
                }
                data.sort(Comparator.comparingLong(e -> (Long) e.get("time")));
                answer(key, "success", data.isEmpty() ? null : data);
            }

            @Override
            public void onCancelled(DatabaseError error) {
                answer(key, "failure", null);
            }
        });
    }

    private static String text(DataSnapshot snapshot) {
        Object value = snapshot.getValue();
        return value == null ? "" : value.toString();
    }

    private void answer(String key, String status, List<Map<String, Object>> data) {
        Map<String, Object> response = new HashMap<>();
        response.put("status", status);
        if (data != null) response.put("data", data);
        root.child("getAdminAttendanceRequest").child("response").child(key).setValue(response);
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
