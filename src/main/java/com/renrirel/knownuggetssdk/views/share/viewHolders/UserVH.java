/*
 * Holds one user row: setUser fills in name, designation, department and avatar, setCheckBoxState
 * mirrors the selection flag, and a tap on the select area goes back to the owning
 * UsersListAdapter by adapter position. The constructor looks up every child view once, so the row
 * layout must contain each id that bindViews reads.
 */
package com.renrirel.knownuggetssdk.views.share.viewHolders;

import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.renrirel.knownuggetssdk.DrawableResources;
import com.renrirel.knownuggetssdk.ViewIds;
import com.renrirel.knownuggetssdk.feed.BaseViewHolder;
import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.utils.AppUtils;
import com.renrirel.knownuggetssdk.utils.FrescoImageLoader;
import com.renrirel.knownuggetssdk.views.share.adpaters.UsersListAdapter;
import com.renrirel.knownuggetssdk.views.textDrawable.ColorGenerator;
import com.renrirel.knownuggetssdk.views.textDrawable.TextDrawable;

public class UserVH extends BaseViewHolder implements View.OnClickListener {
    private SimpleDraweeView avatarView;
    private TextView nameView;
    private TextView designationView;
    private TextView departmentView;
    public CheckBox selectCheckBox;
    public LinearLayout selectLayout;
    public RelativeLayout userRowLayout;
    /**
     * Receives taps through onSelected; when it is null, taps are ignored.
     */
    private UsersListAdapter adapter;

    public UserVH(View itemView, boolean selectable,UsersListAdapter adapter) {
        super(itemView);
        this.adapter = adapter;
        bindViews(itemView);

    }

    private void bindViews(View view) {
        avatarView = (SimpleDraweeView) itemView.findViewById(ViewIds.ivUserAvatar);
        nameView = (TextView) itemView.findViewById(ViewIds.tvUserName);
        designationView = (TextView) itemView.findViewById(ViewIds.tvUserDesignation);
        departmentView = (TextView) itemView.findViewById(ViewIds.tvUserDepartment);
        selectCheckBox = itemView.findViewById(ViewIds.cbSelect);
        selectLayout = itemView.findViewById(com.renrirel.knownuggetssdk.ViewIds.llSelect);
        userRowLayout = itemView.findViewById(com.renrirel.knownuggetssdk.ViewIds.userListRow);
        // The checkbox itself ignores taps so that each tap goes through selectLayout to the
        // adapter, which then rebinds the checkbox state.
        selectCheckBox.setClickable(false);
        selectLayout.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == ViewIds.llSelect) {
            if (adapter != null) {
                // getAdapterPosition gives the row's index in the adapter's displayed list, or -1
                // if it has none, which onSelected ignores.
                adapter.onSelected(getAdapterPosition());
            }
        }
    }

    public void setCheckBoxState(boolean checkBoxState) {
        selectCheckBox.setChecked(checkBoxState);
    }

    public void setUser(User user) {
        // trim() drops the stray space left when the first or last name is empty.
        nameView.setText(String.format("%s %s", user.getFirstName(), user.getLastName()).trim());
        // Designation and department collapse with GONE when null or empty, so no blank line is
        // left in the row.
        if (user.getDesignation() != null && !user.getDesignation().isEmpty()) {
            designationView.setVisibility(View.VISIBLE);
            designationView.setText(user.getDesignation());
        } else {
            designationView.setVisibility(View.GONE);
        }
        if (user.getDepartment() != null && !user.getDepartment().isEmpty()) {
            departmentView.setVisibility(View.VISIBLE);
            departmentView.setText(user.getDepartment());
        } else {
            departmentView.setVisibility(View.GONE);
        }

        if (user.getOriginalAvatar() != null && !user.getOriginalAvatar().isEmpty()) {
            try {
                // Exceptions thrown while starting the image load are only printed, not rethrown.
                FrescoImageLoader.loadWithPlaceholder(avatarView, user.getOriginalAvatar(), DrawableResources.ic_user_avatar_1);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            String name = user.getFullName();
            String initials = AppUtils.getInitials(name);
            // With no initials the default avatar drawable is shown; otherwise a round drawable of
            // the initials is drawn in a colour the generator picks from those initials.
            if (initials.equals("")) {
                avatarView.setImageResource(DrawableResources.ic_user_avatar_1);
            } else {
                ColorGenerator generator = ColorGenerator.DEFAULT;
                int color = generator.getColor(initials);
                TextDrawable drawable = TextDrawable.builder()
                        .buildRound(initials, color);
                avatarView.setImageDrawable(drawable);
            }
        }
    }
}
