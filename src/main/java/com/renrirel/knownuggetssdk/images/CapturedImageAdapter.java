/*
 * Shows a removable list of picked image uris. CapturedImageAdapter owns the uri list and creates
 * a CapturedImageHolder for each row. At bind time it hands each holder itself and an optional
 * RemovalListener. Tapping a row's close icon makes the holder remove its current position from
 * the adapter and then report the removed uri to the listener. The adapter is Parcelable but
 * writes only the uri list, so a listener must be set again after restoring. The file also holds
 * TaskImageHolder, the grid row that TaskImageAdapter uses to show a task image with its uploader
 * and upload date.
 */
package com.renrirel.knownuggetssdk.images;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.renrirel.knownuggetssdk.KnowNuggetsSDK;
import com.renrirel.knownuggetssdk.LayoutIds;
import com.renrirel.knownuggetssdk.ViewIds;
import com.renrirel.knownuggetssdk.modelClasses.TaskImage;
import com.renrirel.knownuggetssdk.utils.DateTimeUtils;
import com.renrirel.knownuggetssdk.utils.FrescoImageLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for captured images
 *
 */

public class CapturedImageAdapter extends RecyclerView.Adapter<CapturedImageAdapter.CapturedImageHolder>
        implements Parcelable, Serializable {

    /**
     * Rebuilds an adapter from a parcel by reading back the uri list that writeToParcel stored;
     * the removal listener is not carried over.
     */
    public static final Creator<CapturedImageAdapter> CREATOR = new Creator<CapturedImageAdapter>() {
        @Override
        public CapturedImageAdapter createFromParcel(Parcel in) {
            return new CapturedImageAdapter(in);
        }

        @Override
        public CapturedImageAdapter[] newArray(int size) {
            return new CapturedImageAdapter[size];
        }
    };
    @Nullable private RemovalListener removalListener;
    @NonNull private List<Uri> images = new ArrayList<>();

    /**
     * Public default constructor
     */
    public CapturedImageAdapter() {

    }

    /**
     * Public constructor for parcel
     *
     * @param in The parcel
     */
    public CapturedImageAdapter(@NonNull Parcel in) {
        // Reads the list in the same typed form that writeTypedList wrote it, so this constructor
        // and writeToParcel must change together.
        this.images = in.createTypedArrayList(Uri.CREATOR);
    }

    @Override
    public void onBindViewHolder(CapturedImageHolder holder, int position) {
        // The holder keeps the adapter and listener so its close button can act on this adapter
        // later, rather than relying on a position fixed at bind time.
        holder.bind(images.get(position), this, removalListener);
    }

    @Override
    public CapturedImageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());


        // Called before inflation because the row layout contains a SimpleDraweeView, which Fresco
        // requires to be initialised before such views are inflated.
        KnowNuggetsSDK.getInstance().initialiseFresco(parent.getContext());


        View view = inflater.inflate(LayoutIds.captured_image_item, parent, false);

        return new CapturedImageHolder(view);
    }

    @Override
    public int getItemCount() {
        // A null list gives 0 rows instead of an exception.
        return (images != null) ? images.size() : 0;
    }

    public void removeImage(int imagePosition) {
        // NO_POSITION is skipped. Any other out-of-range index makes remove throw before
        // notifyItemRemoved runs; the exception is caught and printed, so the list and the view
        // stay unchanged.
        if (imagePosition != RecyclerView.NO_POSITION) {
            try {
                images.remove(imagePosition);
                // Notified after the removal, so the size the RecyclerView reads afterwards
                // matches the change it was told about.
                notifyItemRemoved(imagePosition);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Add an image
     *
     * @param uri The image uri
     */
    public void addImage(@NonNull Uri uri) {
        // No notify call is made here, so a list already on screen shows the new uri only after a
        // later refresh; appendImage is the variant that notifies.
        images.add(uri);
    }

    public void setRemovalListener(@Nullable RemovalListener removalListener) {
        this.removalListener = removalListener;
    }


    public void appendImage(Uri uri) {
        images.add(uri);
        // The new uri is the last element, so its row index is size - 1; with 2 images before the
        // call, it becomes row 2.
        notifyItemInserted(images.size() - 1);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the uri list goes into the parcel; the removal listener is not written.
        dest.writeTypedList(images);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public interface RemovalListener {

        /**
         * Called on removal of the image at the given uri
         *
         * @param uri The uri of the image being removed
         */
        void onRemoved(Uri uri);
    }

    public static class CapturedImageHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        private SimpleDraweeView photoView;
        private ImageView closeButton;
        @Nullable
        private CapturedImageAdapter adapter;
        @Nullable
        private RemovalListener listener;
        private Uri uri;

        public CapturedImageHolder(View itemView) {
            super(itemView);
            itemView.getContext();
            bindViews(itemView);
        }

        private void bindViews(View itemView) {
            photoView = (SimpleDraweeView) itemView.findViewById(ViewIds.ivCaptured);
            closeButton = (ImageView) itemView.findViewById(ViewIds.ivClose);

            closeButton.setOnClickListener(this);
        }

        private void onRemoveClicked() {
            // Reads the position at click time instead of keeping the bound one, because earlier
            // removals shift rows; after row 0 is removed, the holder bound at row 2 reports 1.
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            if (adapter != null) {
                // The adapter removes the row first, and only then does the listener get the uri
                // stored by the last bind.
                adapter.removeImage(position);
            }
            if (listener != null) {
                listener.onRemoved(uri);
            }
        }

        public void bind(Uri uri, @Nullable CapturedImageAdapter adapter, @Nullable RemovalListener listener) {
            this.adapter = adapter;
            this.listener = listener;
            this.uri = uri;

            try {
                // Requests a 240 by 240 resized load; a failure is printed and does not stop the
                // bind.
                FrescoImageLoader.loadUriResized(photoView, uri, 240, 240);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == ViewIds.ivClose) {
                onRemoveClicked();
            }
        }
    }

    public static class TaskImageHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TaskImage image;
        private SimpleDraweeView imageView;
        private TextView uploadedByText;
        private TextView uploadedOnText;
        private CardView card;
        private TaskImageAdapter.ImageClickListener listener;
        private int imageWidth;

        public TaskImageHolder(View itemView, int columnWidth) {
            super(itemView);
            itemView.getContext();

            // The requested image width is half of the column width minus 60; a 600 column gives
            // (600 - 60) / 2 = 270, which bind loads at 270 by 450.
            this.imageWidth = (columnWidth - 60) / 2;
            bindViews(itemView);
        }

        private void bindViews(View itemView) {
            card = (CardView) itemView.findViewById(ViewIds.cvItem);
            imageView = (SimpleDraweeView) itemView.findViewById(ViewIds.ivTaskImage);
            uploadedByText = (TextView) itemView.findViewById(ViewIds.tvUploadedBy);
            uploadedOnText = (TextView) itemView.findViewById(ViewIds.tvUploadedOn);

            card.setOnClickListener(this);
        }

        public void bind(TaskImage image, @Nullable TaskImageAdapter.ImageClickListener listener) {
            this.image = image;
            this.listener = listener;

            try {
                FrescoImageLoader.loadResized(imageView, image.getUrl(), imageWidth, 450);
            } catch (Exception e) {
                e.printStackTrace();
            }

            String uploadDate = DateTimeUtils.formatTimeDayMonth(image.getCreatedAt());
            uploadedOnText.setText(uploadDate);

            // The uploader text is hidden when the image has no user and made visible again
            // otherwise, so a recycled row does not stay hidden from an earlier image.
            if (image.getUser() != null) {
                uploadedByText.setVisibility(View.VISIBLE);
                uploadedByText.setText(image.getUser().getFirstName()+" "+image.getUser().getLastName());
            } else {
                uploadedByText.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == ViewIds.cvItem) {
                if (listener != null) {
                    // Reports the image stored by the last bind together with the position read at
                    // click time.
                    listener.onImageClicked(image, getAdapterPosition());
                }
            }
        }
    }
}
