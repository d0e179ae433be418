/*
 * Shows an attendance report for one day picked from a spinner of recent dates, fetched through a
 * request/response pair in Firebase Realtime Database. Picking a date checks the network, shows
 * the loading state and calls loadAttendance. loadAttendance starts a seven-second fallback timer
 * and waits on getAttendanceReportList, which pushes a request node and listens on the matching
 * response key. The continuation turns the returned map into AttendanceReportEvent rows for the
 * adapter. Tapping a row with a nonzero coordinate opens a geo intent in a maps app, and window
 * attach and detach remove or restore the pending response listener held in shared fields.
 */
package com.renrirel.knownuggetssdk.views.attendancereport;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatSpinner;

import bolts.Continuation;
import bolts.Task;
import bolts.TaskCompletionSource;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.renrirel.knownuggetssdk.KnowNuggetsSDK;
import com.renrirel.knownuggetssdk.ViewIds;
import com.renrirel.knownuggetssdk.LayoutIds;
import com.renrirel.knownuggetssdk.modelClasses.AttendanceReportEvent;
import com.renrirel.knownuggetssdk.StringResources;
import com.renrirel.knownuggetssdk.feed.AttendanceReportAdapter;
import com.renrirel.knownuggetssdk.feed.DateSpinnerAdapter;
import com.renrirel.knownuggetssdk.utils.DateTimeUtils;
import com.renrirel.knownuggetssdk.utils.UserUtils;
import com.renrirel.knownuggetssdk.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;


public class AttendanceReportView extends LinearLayout {
    /**
     * Response node and listener of the latest request. getAttendanceReportList replaces both, and
     * window attach and detach re-register or drop the listener.
     */
    private DatabaseReference responseRef;
    private ValueEventListener responseListener;
    private AttendanceReportAdapter adapter;
    /**
     * Backing list for the adapter and for item clicks. It is cleared and refilled on each
     * successful response, so click positions index into it.
     */
    private ArrayList<AttendanceReportEvent> events = new ArrayList<>();
    private AppCompatSpinner dateSpinner;
    private ListView attendanceList;
    private ProgressBar progressBar;
    private TextView noDataLabel;
    /**
     * The no-argument Handler binds to the looper of the thread that builds the view, and it runs
     * the progress timeout.
     */
    private Handler handler = new Handler();
    /**
     * Pending timeout that hides the progress bar, kept so that a response or a newer request can
     * cancel it.
     */
    private Runnable hideProgressRunnable;


    public AttendanceReportView(Context context) {
        super(context);
    }

    /**
     * Only this constructor inflates the layout and binds views; the other two leave every view
     * field null. The steps must stay in this order, because initAdapter, setupSpinner and
     * setupItemClickListener use the views that bindViews assigns.
     */
    public AttendanceReportView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(getContext())
                .inflate(LayoutIds.view_attendance_report,
                        this, true);
        bindViews();
        initAdapter();
        setupSpinner();
        showLoading();
        setupItemClickListener();
    }


    public AttendanceReportView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }

   private void initAdapter(){
       adapter = new AttendanceReportAdapter();
       attendanceList.setAdapter(adapter);
   }

   /**
    * Does nothing until initAdapter has run. On a fault, the timer is cancelled and the no-data
    * label is shown. On status "success", the timer is cancelled and the "data" list rebuilds
    * events. Any other status leaves the loading state until the seven-second runnable hides the
    * progress bar.
    */
   private void loadAttendance(double dateInMillis){
       if (adapter != null){
           timerDelayRemoveDialog(progressBar);
           getAttendanceReportList(getContext(),dateInMillis).continueWith(new Continuation<Map<String, Object>, Object>() {
               @Override
               public Object then(Task<Map<String, Object>> task) {

                   if(task.isFaulted()){
                       handler.removeCallbacks(hideProgressRunnable);
                       progressBar.setVisibility(GONE);
                       noDataLabel.setVisibility(VISIBLE);
                       return null;
                   }
                   Map<String,Object> attendanceListMap = task.getResult();
                   String status = (String) attendanceListMap.get("status");
                   if (status.equals("success")){
                       handler.removeCallbacks(hideProgressRunnable);
                       ArrayList<Map<String,Object>> eventList = (ArrayList<Map<String,Object>>) attendanceListMap.get("data");
                       // A missing "data" list shows the no-data label, yet events is still
                       // cleared and the list made visible, so an earlier day's rows disappear.
                       if (eventList == null){
                           noDataLabel.setVisibility(VISIBLE);
                           progressBar.setVisibility(GONE);
                       }
                       events.clear();
                       if (eventList != null) {
                           for (int i=0; i<eventList.size();i++){
                               String event = (String) eventList.get(i).get("event");
                               String name = (String) eventList.get(i).get("name");
                               // Integral numbers from Firebase arrive as Long, which this cast
                               // unboxes.
                               long time = (long)eventList.get(i).get("time");
                               // Coordinates that are absent or not Double stay 0, and an entry
                               // with both at 0 is ignored when tapped.
                               double lat= 0,lon=0;
                               if (eventList.get(i).get("lat") instanceof Double){
                                   lat = (double) eventList.get(i).get("lat");
                               }
                               if (eventList.get(i).get("long") instanceof Double){
                                    lon = (double) eventList.get(i).get("long");
                               }
                               boolean inAccurate = false;
                               // A missing "inAccurate" value counts as false.
                               if(eventList.get(i).get("inAccurate") != null)
                                 inAccurate = (boolean) eventList.get(i).get("inAccurate");
                               events.add(new AttendanceReportEvent(event,name,time,lat,lon,inAccurate));
                           }
                       }
                       progressBar.setVisibility(GONE);
                       attendanceList.setVisibility(VISIBLE);
                       adapter.setEvents(events);
                       adapter.notifyDataSetChanged();
                   }
                   return null;
               }
           });
       }
   }

    /**
     * Builds a geo URI whose query pins the point and adds a label in parentheses. For example,
     * latitude 12.5, longitude 77.6, event "checkIn", name "N", time "09:15 am" and a false flag
     * give "geo:12.5,77.6?q=12.5,77.6 (Checkin by N 09:15 am)". A true flag inserts
     * "(approximate)" after the place name, and any event other than "checkIn" is labelled
     * Checkout.
     */
    private void showLocationInMaps(double latitude, double longitude, String event, String name, String time,boolean isAccurate, Context context) {
        String placeName;
        if (event.equals("checkIn"))
            placeName = "Checkin";
        else
            placeName = "Checkout";

        String uri;
        if (isAccurate){
            uri = "geo:" + latitude + "," + longitude + "?q=" + latitude + "," + longitude + " (" + placeName +" "+ "(approximate)" + " by " + name + " " + time + ")";
        }
        else{
            uri = "geo:" + latitude + "," + longitude + "?q=" + latitude + "," + longitude + " (" + placeName + " by " + name + " " + time + ")";
        }
        Uri intentUri = Uri.parse(uri);
        Intent intent = new Intent(Intent.ACTION_VIEW, intentUri);
        // The intent is restricted to one maps package, and if no activity resolves for it a toast
        // is shown instead of launching.
        intent.setPackage("com.google.android.apps.maps");
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        } else {
            Toast.makeText(context, StringResources.no_maps_app_founs, Toast.LENGTH_SHORT).show();
        }
    }

   private void setupItemClickListener(){
       attendanceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
           @Override
           public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
               String timeMills = String.valueOf(events.get(position).getTime());
               long time = events.get(position).getTime();
               // Keeps only the time of day, in 12-hour form with an am/pm marker; the date part
               // is dropped.
               CharSequence date = DateFormat.format("hh:mm aaa", new Date(time));
               String timeTxt = date.toString();
               // Rows at (0, 0), including those that lacked coordinates, do nothing when tapped.
               if (events.get(position).getLat()!=0 || events.get(position).getLongitude()!=0)
                 showLocationInMaps(events.get(position).getLat(), events.get(position).getLongitude(), events.get(position).event, events.get(position).getName(),timeTxt,events.get(position).isInAccurate(),parent.getContext());
           }
       });
   }
    private void bindViews() {
        dateSpinner = findViewById(ViewIds.dateSpinner);
        attendanceList = findViewById(ViewIds.attendanceListView);
        progressBar = findViewById(ViewIds.eventProgress);
        noDataLabel = findViewById(ViewIds.eventNoDataTv);
    }

    private void setupSpinner() {
        DateSpinnerAdapter dateSpinnerAdapter = new DateSpinnerAdapter();
        // Fifteen dates come from DateTimeUtils. The listener below maps a position to that many
        // days before now, so position 0 is treated as today.
        dateSpinnerAdapter.setDates(DateTimeUtils.getLastDates(15,true));
        dateSpinner.setAdapter(dateSpinnerAdapter);
        // Reports are loaded only from this callback; the constructor just shows the loading
        // state.
        dateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // When offline, nothing is requested, and the dialog below offers only a way back.
                if (!NetworkUtils.isNetworkAvailable(getContext())){
                    showNoInternetDialog();
                    return;
                }
                // each spinner position goes one day further back
                double dateInMilies = System.currentTimeMillis() - position * 8.64E07;
                loadAttendance(dateInMilies);
                showLoading();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    private void showLoading(){
        attendanceList.setVisibility(INVISIBLE);
        noDataLabel.setVisibility(GONE);
        progressBar.setVisibility(VISIBLE);
    }

    /**
     * Casts the context to Activity, so this view must live in an Activity. The dialog cannot be
     * cancelled, so OK, which backs out of that Activity, is the only way out.
     */
    private void showNoInternetDialog(){
        new AlertDialog.Builder(getContext())
                .setTitle(StringResources.no_internet_connection)
                .setMessage(StringResources.please_connect_try_again)
                .setCancelable(false)
                .setPositiveButton(StringResources.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        ((Activity) getContext()).onBackPressed();
                    }
                }).show();
    }


    /**
     * Writes a request carrying the org and date, then listens for the response stored under the
     * request's key. The task completes only from that listener. A cancelled listen completes the
     * task with an error.
     */
    public Task<Map<String,Object>> getAttendanceReportList(Context context,double dateInMills) {
        final TaskCompletionSource<Map<String, Object>> taskSource = new TaskCompletionSource<>();
        String primaryOrgKey = UserUtils.getPrimaryOrgId(context);

        DatabaseReference mainRef = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context))
                .getReference();

        // push() makes a new unique child key on each call, so every date pick writes a separate
        // request.
        DatabaseReference requestRef = mainRef.child("getAdminAttendanceRequest")
                .child("request").push();

        String key = requestRef.getKey();

        HashMap<String,Object> requestParams = new HashMap<>();
        requestParams.put("org",primaryOrgKey);
        requestParams.put("date",dateInMills);

        requestRef.setValue(requestParams);

        // the response is written under the same key as the request
        if (responseRef != null && responseListener != null){
            // Drops the previous request's listener so that only the newest request is listened
            // to; the older task then stays pending.
            responseRef.removeEventListener(responseListener);
        }
        responseRef = mainRef.child("getAdminAttendanceRequest").child("response").child(key);
        // Captured so that the listener removes itself from the ref it was added to, even after
        // responseRef has moved on to a later request.
        final DatabaseReference listenedRef = responseRef;

        responseListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Snapshots whose getValue() is null are skipped, so the task waits for a later
                // change.
                if (dataSnapshot != null && dataSnapshot.getValue() != null){
                    Map<String,Object> responseMap = (Map<String, Object>) dataSnapshot.getValue();

                    listenedRef.removeEventListener(this);
                    // Clears the field only if no newer request has replaced this listener, so
                    // attach handling does not re-register a finished one.
                    if (responseListener == this) {
                        responseListener = null;
                    }
                    taskSource.trySetResult(responseMap);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                if (responseListener == this) {
                    responseListener = null;
                }
                // trySetError, like trySetResult above, ignores a second completion instead of
                // throwing.
                taskSource.trySetError(databaseError.toException());
            }
        };

        responseRef.addValueEventListener(responseListener);

        return taskSource.getTask();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Removing first keeps a listener that is still attached from being registered twice.
        if (responseRef != null && responseListener != null) {
            responseRef.removeEventListener(responseListener);
            responseRef.addValueEventListener(responseListener);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // The fields are kept, so onAttachedToWindow can restore the same pending listener.
        if (responseRef != null && responseListener != null) {
            responseRef.removeEventListener(responseListener);
        }
        super.onDetachedFromWindow();
    }

    /**
     * Cancels any earlier timeout so that only the newest request's 7000 ms timer is pending.
     * After that, the progress bar is hidden whether or not a response came.
     */
    public void timerDelayRemoveDialog(final ProgressBar progressBar) {
     if (hideProgressRunnable != null) {
         handler.removeCallbacks(hideProgressRunnable);
     }
     hideProgressRunnable = new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(GONE);
                handler.removeCallbacks(hideProgressRunnable);

            }
        };
        handler.postDelayed(hideProgressRunnable, 7000);
    }

}
