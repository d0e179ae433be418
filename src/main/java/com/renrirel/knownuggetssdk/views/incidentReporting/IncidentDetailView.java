/*
 * Shows one incident, read from the hosting Activity's intent extras, in a scrolling layout.
 * Construction inflates the layout, binds its text views and reads a serialized Nugget from the
 * "nugget" extra. If one is present, populateViews fills the fields, and most setters fall back to
 * the na string when a value is missing. The attachment label follows the nugget type. Tapping it
 * goes through onClick to openAttachment, which plays audio in a dialog, opens images in a
 * carousel, or starts a video player.
 */
package com.renrirel.knownuggetssdk.views.incidentReporting;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.renrirel.knownuggetssdk.ViewIds;
import com.renrirel.knownuggetssdk.LayoutIds;
import com.renrirel.knownuggetssdk.StringResources;
import com.renrirel.knownuggetssdk.StyleRes;
import com.renrirel.knownuggetssdk.activities.CarouselActivity;
import com.renrirel.knownuggetssdk.activities.VideoPlayerActivity;
import com.renrirel.knownuggetssdk.audio.AudioPlayerDialog;
import com.renrirel.knownuggetssdk.modelClasses.ImageItem;
import com.renrirel.knownuggetssdk.modelClasses.Nugget;
import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.utils.DialogUtils;
import com.renrirel.knownuggetssdk.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class IncidentDetailView extends ScrollView implements View.OnClickListener {

    public interface IncidentDetailViewListener {

    }

    /**
     * Set once from the intent extras. Every setter reads it, which is why populateViews runs only
     * when it is non-null.
     */
    private Nugget nugget;
    private TextView incidentTypeView, titleView, statusView, notesView, createdAtView, locationView,
            resolvedByView, commentView, openAttachmentView;

    /**
     * All three constructors defer to initialize, so every inflation path reads the intent extras.
     */
    public IncidentDetailView(Context context) {
        super(context);
        initialize(context, null);
    }

    public IncidentDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs);
    }

    public IncidentDetailView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context, attrs);
    }

    /**
     * Each setter writes one bound view, so bindViews must have run first.
     */
    private void populateViews() {
        setIncidentType();
        titleView.setText(this.nugget.getName());
        setCreatedAt();
        setStatus();
        setNotes();
        setLocation();
        setResolvedBy();
        setComment();
        updateAttachmentLabel();
    }

    private void initialize(Context context, AttributeSet attrs) {

        // The cast throws unless the hosting context implements IncidentDetailViewListener. The
        // same context must also be an Activity for the extras read below.
        IncidentDetailViewListener listener = (IncidentDetailViewListener) context;

        // With attachToRoot true the inflated children are added to this ScrollView, and
        // findViewById searches them.
        final View view = LayoutInflater.from(getContext()).inflate(LayoutIds.view_incident_detail, this, true);
        if (view != null) {
            bindViews(view);
            Bundle extras = ((Activity) getContext()).getIntent().getExtras();
            // Without extras the views stay as inflated and no nugget is set.
            if (extras == null) {
                return;
            }
            this.nugget = (Nugget) extras.getSerializable("nugget");
            User user = (User) extras.getSerializable("user");
            if (this.nugget != null) {
                populateViews();
            }
        }
    }

    /**
     * Each id is expected in view_incident_detail, since the setters and the click listener use
     * these fields without null checks.
     */
    private void bindViews(View view) {
        incidentTypeView = (TextView) view.findViewById(ViewIds.tvIncidentType);
        titleView = (TextView) view.findViewById(ViewIds.tvTitle);
        statusView = (TextView) view.findViewById(ViewIds.tvStatus);
        notesView = (TextView) view.findViewById(ViewIds.tvDescription);
        createdAtView = (TextView) view.findViewById(ViewIds.tvCreatedAt);
        locationView = (TextView) view.findViewById(ViewIds.tvLocation);
        resolvedByView = (TextView) view.findViewById(ViewIds.tvResolvedBy);
        commentView = (TextView) view.findViewById(ViewIds.tvComment);
        openAttachmentView = (TextView) view.findViewById(ViewIds.tvOpenAttachment);

        // The attachment label is the only view this class listens to, and onClick filters by its
        // id.
        openAttachmentView.setOnClickListener(this);
    }

    private void setIncidentType() {
        if (this.nugget.getIncidentType() == null || this.nugget.getIncidentType().isEmpty()) {
            incidentTypeView.setText(StringResources.na);
        } else {
            incidentTypeView.setText(nugget.getIncidentType());
        }
    }

    /**
     * Needs both a name and a positive resolvedAt. If either is missing it shows na rather than a
     * partial line.
     */
    private void setResolvedBy() {
        if (this.nugget.getResolvedByUserName() == null || this.nugget.getResolvedByUserName().isEmpty()
                || this.nugget.getResolvedAt() <= 0) {
            resolvedByView.setText(StringResources.na);
        } else {
            try {
                // The calendar uses the default time zone, so the date and time are shown in
                // device-local time.
                java.util.Calendar cal = Calendar.getInstance(Locale.getDefault());
                cal.setTimeInMillis(this.nugget.getResolvedAt());

                String dateString = DateFormat.format("MMM dd, yyyy", cal).toString();
                String timeString = DateFormat.format("hh:mm:ss a", cal).toString();
                // Any lowercase am or pm is uppercased, so 03:04:05 pm becomes 03:04:05 PM.
                String formattedTime = timeString.replace("am", "AM").replace("pm", "PM");
                // The result has the form name on MMM dd, yyyy at hh:mm:ss AM.
                resolvedByView.setText(String.format("%s on %s", this.nugget.getResolvedByUserName(), String.format("%s at %s", dateString, formattedTime)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void setCreatedAt() {
        // A zero or negative timestamp leaves the inflated text unchanged, unlike the na fallback
        // used elsewhere.
        if (this.nugget.getCreatedAt() > 0) {
            try {
                java.util.Calendar cal = Calendar.getInstance(Locale.getDefault());
                cal.setTimeInMillis(this.nugget.getCreatedAt());

                String dateString = DateFormat.format("MMM dd, yyyy", cal).toString();
                String timeString = DateFormat.format("hh:mm:ss a", cal).toString();
                String formattedTime = timeString.replace("am", "AM").replace("pm", "PM");
                createdAtView.setText(String.format("%s at %s", dateString, formattedTime));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void setLocation() {
        // Null and empty both count as missing and show na. Notes and comment follow the same
        // rule.
        if (this.nugget.getIncidentLocation() == null || this.nugget.getIncidentLocation().isEmpty()) {
            locationView.setText(StringResources.na);
        } else {
            locationView.setText(this.nugget.getIncidentLocation());
        }
    }

    private void setNotes() {
        if (this.nugget.getNotes() == null || this.nugget.getNotes().isEmpty()) {
            notesView.setText(StringResources.na);
        } else {
            notesView.setText(this.nugget.getNotes());
        }
    }

    private void setComment() {
        if (this.nugget.getComment() == null || this.nugget.getComment().isEmpty()) {
            commentView.setText(StringResources.na);
        } else {
            commentView.setText(this.nugget.getComment());
        }
    }

    private void setStatus() {
        // Shown in upper case. A missing status keeps the layout's text.
        if (this.nugget.getStatus() != null && !this.nugget.getStatus().isEmpty()) {
            statusView.setText(this.nugget.getStatus().toUpperCase());
        }
    }

    private void updateAttachmentLabel() {
        // Types are matched ignoring case. Text-only hides the label, and the three media types
        // show it with a matching caption. Any other type leaves visibility and text as inflated.
        if (nugget.getType().equalsIgnoreCase("incident-text-only")) {
            openAttachmentView.setVisibility(View.GONE);
        } else {
            if (nugget.getType().equalsIgnoreCase("incident-audio-only")) {
                openAttachmentView.setVisibility(View.VISIBLE);
                openAttachmentView.setText(StringResources.open_audio_attachment);
            } else if (nugget.getType().equalsIgnoreCase("incident-image-text")) {
                openAttachmentView.setVisibility(View.VISIBLE);
                openAttachmentView.setText(StringResources.view_image_attachment);
            } else if (nugget.getType().equalsIgnoreCase("incident-video-only")) {
                openAttachmentView.setVisibility(View.VISIBLE);
                openAttachmentView.setText(StringResources.view_video_attachment);
            }
        }
    }

    private void openAttachment() {

        // When the network is up, this returns whether or not a playable item exists, so missing
        // media gives no feedback.
        if (nugget.getType().equalsIgnoreCase("incident-audio-only")) {
            boolean isNetworkAvailable = NetworkUtils.isNetworkAvailable(getContext());
            if (isNetworkAvailable) {
                if (nugget.getPayload() != null) {
                    if (nugget.getPayload().getAudio() != null && !nugget.getPayload().getAudio().isEmpty()) {
                        // Only the first audio item is played, and its stored length is passed to
                        // the player.
                        String mediaUrl = nugget.getPayload().getAudio().get(0).getUrl();

                        if (mediaUrl != null && !mediaUrl.isEmpty()) {
                            double length = nugget.getPayload().getAudio().get(0).getLength();

                            AudioPlayerDialog view = AudioPlayerDialog.create(getContext(), StyleRes.BottomSheetDialogTheme);
                            view.startPlayback(mediaUrl, length);
                            view.show();

                            view.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {

                                }
                            });
                        }
                    }
                }
                return;
            }
        } else if (nugget.getType().equalsIgnoreCase("incident-image-text")) {
            // Images skip the network check. The carousel gets every image URL under the "urls"
            // extra and opens only if at least one was collected.
            Intent intent = new Intent(getContext(), CarouselActivity.class);
            ArrayList<String> imageUrls = new ArrayList<>();
            // Like the audio and video branches, a null payload or image list opens nothing.
            if (nugget.getPayload() != null && nugget.getPayload().getImages() != null) {
                for (ImageItem image : nugget.getPayload().getImages()) {
                    // URLs are added without a null check, so an item with no URL still adds an
                    // entry.
                    imageUrls.add(image.getUrl());
                }
            }
            if (!imageUrls.isEmpty()) {
                intent.putStringArrayListExtra("urls", imageUrls);
                getContext().startActivity(intent);
            }
            return;
        } else if (nugget.getType().equalsIgnoreCase("incident-video-only")) {
            boolean isNetworkAvailable = NetworkUtils.isNetworkAvailable(getContext());
            if (isNetworkAvailable) {
                if (nugget.getPayload() != null) {

                    if (nugget.getPayload().getVideo() != null && !nugget.getPayload().getVideo().isEmpty()) {
                        // As with audio, only the first video item is used. Its URL and length go
                        // to the player as media_url and media_length.
                        String mediaUrl = nugget.getPayload().getVideo().get(0).getUrl();

                        if (mediaUrl != null && !mediaUrl.isEmpty()) {
                            double length = nugget.getPayload().getVideo().get(0).getLength();

                            // The player activity receives its inputs through a Bundle, not
                            // through the Nugget object.
                            Intent intent = new Intent(getContext(), VideoPlayerActivity.class);

                            Bundle bundle = new Bundle();
                            bundle.putString("media_url", mediaUrl);
                            bundle.putDouble("media_length", length);
                            intent.putExtras(bundle);

                            getContext().startActivity(intent);
                        }
                    }
                }
                return;
            }
        } else {
            // Unknown types do nothing, not even the network dialog.
            return;
        }

        // Reached only when audio or video needs the network and none is available
        DialogUtils.showResConfirmDialog(
                getContext(),
                StringResources.no_internet_connection,
                StringResources.please_connect_try_again,
                false,
                true, null);
    }

    @Override
    public void onClick(View view) {
        // Only the attachment label triggers work; other ids are ignored.
        if (view.getId() == ViewIds.tvOpenAttachment) {
            openAttachment();
        }
    }
}
