/*
 * Screen shown when an attendance check-in or check-out could not be matched to a project's area.
 * It reads the mode and a list of projects from the launching intent, names the first project with
 * its distance, and draws each project's area as a circle with a marker on a Google Map. The retry
 * and offsite buttons report the user's choice by posting an AttendanceGeoActivityEvent on the
 * default EventBus and then close the screen, so the outcome travels by event rather than by
 * activity result. initViews must run before updateStatusMessage, which reads the flags, list and
 * views it fills.
 */
package com.renrirel.knownuggetssdk.activities.attendance;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.renrirel.knownuggetssdk.bus.events.AttendanceGeoActivityEvent;
import com.renrirel.knownuggetssdk.ViewIds;
import com.renrirel.knownuggetssdk.LayoutIds;
import com.renrirel.knownuggetssdk.modelClasses.Project;
import com.renrirel.knownuggetssdk.StringResources;

import java.util.ArrayList;
import java.util.HashMap;

public class AttendanceGeoMapActivity extends AppCompatActivity implements View.OnClickListener, OnMapReadyCallback {

    private TextView retryView, cancelView;
    private TextView titleView, messageView, checkInOutAnywayView;
    private GoogleMap map;
    /**
     * True for a check-in attempt and false for a check-out; it chooses the title, the offsite
     * label and the flags of every posted event.
     */
    private boolean checkIn;
    /**
     * When false, the offsite button keeps the visibility its layout gives it.
     */
    private boolean showCheckInOutAnyway = false;
    private ArrayList<Project> projects = new ArrayList<>();

    private void initViews(){
        Intent intent = getIntent();
        // Defaults to false, so a missing extra is treated as a check-out.
        checkIn = intent.getBooleanExtra("",false);
        showCheckInOutAnyway = intent.getBooleanExtra("showCheckInOutAnyway", false);
        // Null when the intent carries no list; the first project in it is the one named in the
        // message and used for the camera zoom.
        projects = intent.getSerializableExtra("projects") != null ? (ArrayList<Project>) intent.getSerializableExtra("projects") : null;

        retryView = findViewById(ViewIds.tvRetry);
        cancelView = findViewById(ViewIds.tvCancel);
        titleView = findViewById(ViewIds.tvTitle);
        messageView = findViewById(ViewIds.tvMessage);
        checkInOutAnywayView = findViewById(ViewIds.tvCheckInOutAnyway);
        checkInOutAnywayView.setOnClickListener(this);
        retryView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
    }

    private void updateStatusMessage(boolean checkIn){
        if(checkIn){
            titleView.setText(StringResources.could_not_check_in);
            if(showCheckInOutAnyway){
                checkInOutAnywayView.setVisibility(View.VISIBLE);
                checkInOutAnywayView.setText(StringResources.check_in_offsite);
            }
        }else {
            titleView.setText(StringResources.could_not_check_out);
            if(showCheckInOutAnyway){
                checkInOutAnywayView.setVisibility(View.VISIBLE);
                checkInOutAnywayView.setText(StringResources.check_out_offsite);
            }
        }
        try {
            // The distance is shown in kilometres rounded to two decimals: with a fractional
            // distance, 1234 m gives 1.234, times 100 is 123.4, rounded to 123, then 1.23. A null
            // or empty list throws here and is caught, so the layout's message text stays.
            messageView.setText("Your closest area " + projects.get(0).getName() + "" + Math.round(((projects.get(0).getDistanceInMeters() / 1000) * 100.0)) / 100.0 + " KM away.");
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    // Whole zoom level derived from the radius, plus half a level
    public  float zoomForRadius(long radius) {
        // radius / 100 is long division before the logarithm, so 800 gives log2(8) = 3, 16 - 3 =
        // 13 and a result of 13.5; 150 gives 16.5, and a zero radius returns 0.5.
        double value = 0;
        if (radius != 0L) {
            value = (int) (16 - Math.log(radius / 100) / Math.log(2));

        }
        return (float) (value + 0.5);
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == ViewIds.tvCancel){
            // Cancel only closes the screen
        }
        else if(v.getId() == ViewIds.tvRetry){
            // Retry carries the original mode so the receiver knows whether to repeat a check-in
            // or a check-out.
            AttendanceGeoActivityEvent geoActivityEvent = new AttendanceGeoActivityEvent();
            geoActivityEvent.setRetry(true);
            geoActivityEvent.setCheckIn(checkIn);
            org.greenrobot.eventbus.EventBus.getDefault().post(geoActivityEvent);
        }
        else if(v.getId() == ViewIds.tvCheckInOutAnyway){
            // A check-in sets checkInAnyway and a check-out sets checkOutAnyway, each with checkIn
            // matching the mode.
            if(checkIn){
                AttendanceGeoActivityEvent geoActivityEvent = new AttendanceGeoActivityEvent();
                geoActivityEvent.setCheckIn(true);
                geoActivityEvent.setCheckInAnyway(true);
                org.greenrobot.eventbus.EventBus.getDefault().post(geoActivityEvent);
            }
            else {
                AttendanceGeoActivityEvent geoActivityEvent = new AttendanceGeoActivityEvent();
                geoActivityEvent.setCheckIn(false);
                geoActivityEvent.setCheckOutAnyway(true);
                org.greenrobot.eventbus.EventBus.getDefault().post(geoActivityEvent);
            }
        }
        else {
            // A click from any other view leaves the screen open.
            return;
        }
        // Reached by cancel, retry and the offsite button, after any event has been posted.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_attendance_geo_map);
        initViews();
        updateStatusMessage(checkIn);
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(ViewIds.map);
        // onMapReady is called once the map is available; circles and markers are added only
        // later, when the map has also finished loading.
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;

        map.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                // Kept only to find the first marker's position for the camera.
                ArrayList<MarkerOptions> markers = new ArrayList<>();
                long zoomRadius = 0;
                if(projects != null && projects.size() > 0){
                    boolean firstView = false;
                    for (Project project : projects){
                        // Only the first coordinate entry of each project is used, and it must be
                        // a map holding latitude, longitude and radius.
                        if(project.getCoordinates() != null && project.getCoordinates().get(0) != null){
                            HashMap<String,Object> coordinates = (HashMap<String,Object>) project.getCoordinates().get(0);
                            if(coordinates.get("latitude") != null
                                    && coordinates.get("longitude") != null
                                    && coordinates.get("radius")!= null){
                                double latitude = 0.0;
                                double longitude = 0.0;
                                long radius = 0;
                                // A coordinate that is not a Double stays 0.0; the radius accepts
                                // a Double, truncated to whole metres, or a Long, and stays 0
                                // otherwise.
                                if(coordinates.get("latitude") instanceof Double){
                                    latitude = (Double) coordinates.get("latitude");
                                }
                                if(coordinates.get("longitude") instanceof Double){
                                    longitude = (Double) coordinates.get("longitude");
                                }
                                if(coordinates.get("radius") instanceof Double){
                                    radius = ((Double) coordinates.get("radius")).longValue();
                                }
                                else if(coordinates.get("radius") instanceof Long){
                                    radius = (Long) coordinates.get("radius");
                                }

                                LatLng latLng = new LatLng(latitude, longitude);
                                CircleOptions circle = new CircleOptions();
                                circle.radius((double) radius);
                                circle.strokeColor(Color.rgb(121, 75, 215));
                                // From Android O the fill is semi-transparent with alpha 126 of
                                // 255; older versions use the same colour fully opaque.
                                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                                    circle.fillColor(Color.argb(126, 0, 193, 178));
                                else circle.fillColor(Color.rgb(0, 193, 178));
                                circle.center(latLng);
                                // The zoom follows the radius of the first project that is drawn,
                                // not the largest one.
                                if(!firstView){
                                    zoomRadius = radius;
                                    firstView = true;
                                }
                                map.addCircle(circle);

                                MarkerOptions marker = new MarkerOptions();
                                marker.position(latLng);
                                map.addMarker(marker);
                                markers.add(marker);

                            }
                        }
                    }
                }

                // Without any usable coordinates the camera stays where it is.
                if(markers.size() > 0){
                    float zoom = zoomForRadius(zoomRadius);
                    int zoomTo = 5;
                    // The camera jumps to the first marker five levels closer than the target and
                    // then animates out over 2000 ms; a radius of 800 starts at 18.5 and ends at
                    // 13.5.
                    map.moveCamera(CameraUpdateFactory.newLatLngZoom(markers.get(0).getPosition(), zoom+ zoomTo));
                    map.animateCamera(CameraUpdateFactory.zoomTo(zoom), 2000, null);
                }
            }
        });
    }
}
