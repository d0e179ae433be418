/*
 * Lists remarks, each row showing the author, a relative time, the text and up to three image
 * thumbnails. RemarkAdapter holds the remark list, an optional current user and listener, and a
 * layout flag. The flag is read when a holder is created and decides both the inflated layout and
 * which views the holder looks up. At bind time the holder stores the remark and listener and
 * fills its views. Later it turns taps into text or image callbacks, using the position read at
 * tap time.
 */
package com.renrirel.knownuggetssdk.remarks;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.renrirel.knownuggetssdk.LayoutIds;
import com.renrirel.knownuggetssdk.StringResources;
import com.renrirel.knownuggetssdk.ViewIds;
import com.renrirel.knownuggetssdk.feed.BaseViewHolder;
import com.renrirel.knownuggetssdk.modelClasses.HistoryRemark;
import com.renrirel.knownuggetssdk.modelClasses.TimeAgo;
import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.utils.FrescoImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Recycler view adapter for Remarks
 */

public class RemarkAdapter extends RecyclerView.Adapter<RemarkAdapter.RemarkHolder> {

    /**
     * Stays null until setRemarks or addRemark; getItemCount treats null as empty.
     */
    private List<HistoryRemark> remarks;
    /**
     * Read only in onCreateViewHolder, so it must be set before rows are made; holders already
     * built keep the layout they were created with.
     */
    private boolean alternateLayout;
    @Nullable
    private User currentUser;
    @Nullable
    private RemarkListener listener;

    public RemarkAdapter() {
    }

    @Override
    public void onBindViewHolder(RemarkHolder holder, int position) {
        // Passes the adapter's current user and listener on every bind, so changes to either reach
        // rows as they are rebound.
        holder.bind(currentUser, remarks.get(position), listener);
    }

    @Override
    public RemarkHolder onCreateViewHolder(ViewGroup parent,
                                           int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());


        // The holder gets the same flag, so it looks up the extra image views only when the
        // alternate layout, which contains them, was inflated.
        if (alternateLayout) {
            View itemView = inflater.inflate(LayoutIds.remark_list_item_1, parent, false);
            return new RemarkHolder(itemView, alternateLayout);
        } else {
            View itemView = inflater.inflate(LayoutIds.remark_list_item, parent, false);
            return new RemarkHolder(itemView, alternateLayout);
        }
    }

    @Override
    public int getItemCount() {
        return (remarks != null) ? remarks.size() : 0;
    }

    public void addRemark(HistoryRemark remark) {
        // Creates the list on first use, then places the remark at index 0 and notifies row 0; new
        // remarks appear at the top and earlier rows shift down by one.
        if (remarks == null) {
            remarks = new ArrayList<>();
        }

        remarks.add(0, remark);
        notifyItemInserted(0);
    }

    public void setCurrentUser(@Nullable User currentUser) {
        this.currentUser = currentUser;
    }

    public void setListener(@Nullable RemarkListener listener) {
        this.listener = listener;
    }

    /**
     * Set the remarks
     *
     * @param remarks The remarks
     */
    public void setRemarks(List<HistoryRemark> remarks) {
        // Stores the reference as given, without copying or notifying.
        this.remarks = remarks;
    }

    /**
     * Set the alternate layout
     *
     * @param alternateLayout A boolean that indicates if the alternate layout should be enabled
     */
    public void setAlternateLayout(boolean alternateLayout) {
        this.alternateLayout = alternateLayout;
    }

    /**
     * Interface for remark click events
     *
     *
     */
    public interface RemarkListener {

        /**
         * Called if a remark text is clicked
         *
         * @param remark        The remark
         * @param remarkIndex   The index of the remark
         */
        void onRemarkTextClicked(@NonNull HistoryRemark remark, int remarkIndex);

        /**
         * Called if a remark image is clicked
         *
         * @param remark        The remark
         * @param remarkIndex   The index of the remark
         * @param imageIndex    The index of the image clicked within the remark.
         *                      Index is set to 3 if "more" is clicked
         */
        void onRemarkImageClicked(@NonNull HistoryRemark remark, int remarkIndex, int imageIndex);
    }

    /**
     * RemarkHolder for the remark list
     *
     *
     */
    public static class RemarkHolder extends BaseViewHolder implements View.OnClickListener {

        private TextView authorNameText;
        private TextView remarkedOnText;
        private TextView percentLabel;
        private TextView remarksText;
        private TextView percentCompleteText;
        /**
         * moreText, imagesLayout, secondImageView and thirdImageView are looked up only in the
         * alternate layout and stay null in the default one.
         */
        private TextView moreText;
        private LinearLayout percentLayout;
        private LinearLayout imagesLayout;
        /**
         * The remark and listener from the last bind, read when a tap arrives.
         */
        private HistoryRemark remark;
        @Nullable
        private RemarkListener listener;
        private SimpleDraweeView firstImageView;
        private SimpleDraweeView secondImageView;
        private SimpleDraweeView thirdImageView;
        private boolean alternateLayout;

        public RemarkHolder(View itemView, boolean alternateLayout) {
            super(itemView);
            // Assigned before bindViews because bindViews reads it to decide which views to look
            // up.
            this.alternateLayout = alternateLayout;
            bindViews(itemView);
        }

        private void bindViews(View itemView) {
            authorNameText = (TextView) itemView.findViewById(ViewIds.tvAuthorName);
            remarkedOnText = (TextView) itemView.findViewById(ViewIds.tvRemarkedOn);
            percentLabel = (TextView) itemView.findViewById(ViewIds.tvPercent);
            remarksText = (TextView) itemView.findViewById(ViewIds.tvRemarks);
            percentCompleteText = (TextView) itemView.findViewById(ViewIds.tvPercentComplete);
            firstImageView = (SimpleDraweeView) itemView.findViewById(ViewIds.ivRemarkImage);
            percentLayout = (LinearLayout) itemView.findViewById(ViewIds.llPercent);

            // Taps on these views are routed to onClick, which picks a callback by view id.
            firstImageView.setOnClickListener(this);
            remarksText.setOnClickListener(this);
            percentLabel.setOnClickListener(this);
            percentCompleteText.setOnClickListener(this);

            // The extra views exist only in the alternate layout, so they are looked up and wired
            // for clicks only when that layout is in use.
            if (alternateLayout) {
                secondImageView = (SimpleDraweeView) itemView.findViewById(ViewIds.ivRemarkImage1);
                thirdImageView = (SimpleDraweeView) itemView.findViewById(ViewIds.ivRemarkImage2);
                imagesLayout = (LinearLayout) itemView.findViewById(ViewIds.llImages);
                moreText = (TextView) itemView.findViewById(ViewIds.tvMore);

                secondImageView.setOnClickListener(this);
                thirdImageView.setOnClickListener(this);
                moreText.setOnClickListener(this);
                percentLayout.setOnClickListener(this);
            }
        }

        private void showTimeAgo(HistoryRemark remark) {
            // Falls back to the just_now string when the helper returns null or an empty string.
            String showDate = TimeAgo.getTimeAgo(getContext(), remark.getCreatedAt());

            if (showDate != null && !showDate.isEmpty()) {
                remarkedOnText.setText(showDate);
            } else {
                remarkedOnText.setText(StringResources.just_now);
            }
        }

        /**
         * A non-null current user takes priority over the remark's own user. The names are joined
         * with a space and trimmed, so an empty last name yields just the first name without a
         * trailing space.
         */
        private void showAuthor(@Nullable User user, @NonNull HistoryRemark remark) {
            if (user != null) {
                String firstName = user.getFirstName();
                String lastName = user.getLastName();

                authorNameText.setText(String.format("%s %s", firstName, lastName).trim());
            } else {
                if (remark.getUser() != null) {
                    String firstName = remark.getUser().getFirstName();
                    String lastName = remark.getUser().getLastName();

                    authorNameText.setText(String.format("%s %s", firstName, lastName).trim());
                }
            }
        }

        private void showRemarkText(@NonNull HistoryRemark remark) {
            remarksText.setText(remark.getRemarks());
        }

        private void notifyImageClicked(int imagePosition) {
            if (listener != null) {
                // The remark index is the adapter position at tap time, so it stays correct after
                // rows have been inserted above.
                listener.onRemarkImageClicked(remark, getAdapterPosition(), imagePosition);
            }
        }

        private void showImages(HistoryRemark remark) {
            // A missing or empty image list hides every image view. Otherwise showImageViews first
            // makes them all visible, and each count branch below hides the views that count
            // doesn't use. This way a recycled row never keeps thumbnails from a remark that had
            // more images.
            if (remark.getImages() == null || remark.getImages().isEmpty()) {
                hideImages();
            } else {
                showImageViews();

                // The default layout has only the first image view, which shows the first image.
                // In the alternate layout, with more than three images, the first three are shown
                // and moreText counts the rest.
                if (!alternateLayout) {
                    try {
                        FrescoImageLoader.loadRounded(firstImageView, remark.getImages().get(0), 0, getContext());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (remark.getImages().size() > 3) {
                    firstImageView.setVisibility(View.VISIBLE);
                    secondImageView.setVisibility(View.VISIBLE);
                    thirdImageView.setVisibility(View.VISIBLE);
                    moreText.setVisibility(View.VISIBLE);

                    // All three loads share one try, so a failure on an earlier image skips
                    // loading the later ones.
                    try {
                        FrescoImageLoader.loadRounded(firstImageView, remark.getImages().get(0), 0, getContext());
                        FrescoImageLoader.loadRounded(secondImageView, remark.getImages().get(1), 0, getContext());
                        FrescoImageLoader.loadRounded(thirdImageView, remark.getImages().get(2), 0, getContext());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Counts the images beyond the three shown; 5 images give "+2 more".
                    moreText.setText("+" + (remark.getImages().size()-3) + " more");
                } else if (remark.getImages().size() == 3) {
                    firstImageView.setVisibility(View.VISIBLE);
                    secondImageView.setVisibility(View.VISIBLE);
                    thirdImageView.setVisibility(View.VISIBLE);
                    moreText.setVisibility(View.GONE);

                    try {
                        FrescoImageLoader.loadRounded(firstImageView, remark.getImages().get(0), 0,getContext());
                        FrescoImageLoader.loadRounded(secondImageView, remark.getImages().get(1), 0,getContext());
                        FrescoImageLoader.loadRounded(thirdImageView, remark.getImages().get(2), 0,getContext());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (remark.getImages().size() == 2) {
                    firstImageView.setVisibility(View.VISIBLE);
                    secondImageView.setVisibility(View.VISIBLE);
                    thirdImageView.setVisibility(View.GONE);
                    moreText.setVisibility(View.GONE);

                    try {
                        FrescoImageLoader.loadRounded(firstImageView, remark.getImages().get(0), 0,getContext());
                        FrescoImageLoader.loadRounded(secondImageView, remark.getImages().get(1), 0,getContext());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (remark.getImages().size() == 1) {
                    firstImageView.setVisibility(View.VISIBLE);
                    secondImageView.setVisibility(View.GONE);
                    thirdImageView.setVisibility(View.GONE);
                    moreText.setVisibility(View.GONE);

                    try {
                        FrescoImageLoader.loadRounded(firstImageView, remark.getImages().get(0), 0,getContext());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        private void hideImages() {
            // The second and third image views, the more label and the container exist only in the
            // alternate layout, so they are touched only there; the first image view exists in
            // both layouts.
            if (alternateLayout) {
                imagesLayout.setVisibility(View.GONE);
                secondImageView.setVisibility(View.GONE);
                thirdImageView.setVisibility(View.GONE);
                moreText.setVisibility(View.GONE);
            }

            firstImageView.setVisibility(View.GONE);
        }

        private void showImageViews() {
            if (alternateLayout) {
                imagesLayout.setVisibility(View.VISIBLE);
                secondImageView.setVisibility(View.VISIBLE);
                thirdImageView.setVisibility(View.VISIBLE);
                moreText.setVisibility(View.VISIBLE);
            }

            firstImageView.setVisibility(View.VISIBLE);
        }

        public void bind(@Nullable User currentUser,
                         @NonNull HistoryRemark remark,
                         @Nullable RemarkListener listener) {
            // The remark and listener are stored before the views are filled, because taps handled
            // later read them from these fields.
            this.remark = remark;
            this.listener = listener;

            showAuthor(currentUser, remark);
            showTimeAgo(remark);
            showRemarkText(remark);
            showImages(this.remark);
        }

        @Override
        public void onClick(View v) {
            // The three image views map to indexes 0, 1 and 2 and the more label to 3, matching
            // the index RemarkListener documents for "more".
            if (v.getId() == ViewIds.ivRemarkImage) {
                notifyImageClicked(0);
            } else if (v.getId() == ViewIds.ivRemarkImage1) {
                notifyImageClicked(1);
            } else if (v.getId() == ViewIds.ivRemarkImage2) {
                notifyImageClicked(2);
            } else if (v.getId() == ViewIds.viewOverlay) {
                // A tap on viewOverlay produces no callback.
                return;
            } else if (v.getId() == ViewIds.tvMore) {
                notifyImageClicked(3);
            } else if (v.getId() == ViewIds.llPercent
                    || v.getId() == ViewIds.tvRemarks
                    || v.getId() == ViewIds.tvPercentComplete) {

                if (listener != null) {
                    listener.onRemarkTextClicked(remark, getAdapterPosition());
                }
            } else if (v.getId() == ViewIds.tvMore) {
                notifyImageClicked(3);
            }
        }
    }
}
