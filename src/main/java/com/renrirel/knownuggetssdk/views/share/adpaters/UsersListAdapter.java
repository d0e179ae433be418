/*
 * Backs a RecyclerView list of users that can be searched by name, department or designation and
 * optionally selected. setUsers must be called first; it loads one list that serves as both the
 * full list and the displayed list. Searches, through filter() directly or through the Filter from
 * getFilter(), replace only the displayed list. Selection flags live on the User objects
 * themselves, so they survive filtering. Row taps arrive from UserVH through onSelected, which
 * toggles flags and in single-select mode leaves at most one user selected; onBindViewHolder then
 * dims and blocks the other rows.
 */
package com.renrirel.knownuggetssdk.views.share.adpaters;

import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

import androidx.recyclerview.widget.RecyclerView;

import com.renrirel.knownuggetssdk.LayoutIds;
import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.views.share.viewHolders.UserVH;

import java.util.ArrayList;
import java.util.List;

public class UsersListAdapter extends RecyclerView.Adapter<UserVH> implements Filterable {

    /**
     * Rows shown, and the positions onBindViewHolder and onSelected use; a subset of allUsers, or
     * the very same list object when no search has replaced it.
     */
    private List<User> filteredUsers = new ArrayList<>();
    private List<User> allUsers = new ArrayList<>();
    private boolean checkBoxClickable = true;
    private boolean singleSelect = false;
    /**
     * True when the most recent tap in onSelected selected a user, false when it cleared one;
     * onBindViewHolder reads it in single-select mode.
     */
    private boolean hasSelection;
    private boolean selectable;

    /**
     * Matches case-insensitively by substring, and an empty text restores every user. text must
     * not be null, and each user checked must have a non-null department and designation, because
     * they are lowercased without a check.
     */
    public void filter(String text) {
        text = text.toLowerCase();
        // a new list, so that the full list it may share storage with stays intact
        filteredUsers = new ArrayList<>();
        if (text.length() == 0) {
            filteredUsers.addAll(allUsers);
        } else {
            for (User user : allUsers) {
                // Both getFirstName/getLastName variants are joined into one string, so a query
                // that spans first and last name, such as "ann smi" against "Ann Smith", still
                // matches.
                String name = user.getFirstName() + " " + user.getLastName() + " "
                        + user.getFirstName(false) + " "
                        + user.getLastName(false);
                name = name.toLowerCase();
                if (name.contains(text)
                        || user.getDepartment().toLowerCase().contains(text)
                        || user.getDesignation().toLowerCase().contains(text)) { // search also covers department and designation
                    filteredUsers.add(user);
                }

            }
        }
        notifyDataSetChanged();
    }

    @Override
    public Filter getFilter() {

        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                int count = 0;
                FilterResults filterResults = new FilterResults();
                if (charSequence != null && charSequence.length() != 0) {
                    ArrayList<User> filteredList = new ArrayList<>();
                    String query = charSequence.toString().toLowerCase();
                    for (User user : allUsers) {
                        String name = user.getFirstName() + " " + user.getLastName();
                        String name2 = user.getFirstName(false) + " " + user.getLastName(false);
                        if (name.toLowerCase().contains(query)
                                || name2.toLowerCase().contains(query)
                                || user.getDepartment().toLowerCase().contains(query)
                                || user.getDesignation().toLowerCase().contains(query)) { // search also covers department and designation
                            filteredList.add(user);

                        }

                    }
                    filterResults.values = filteredList;
                    count = filteredList.size();
                } else {
                    // If there is no search text return whole list
                    filterResults.values = allUsers;
                    count = allUsers.size();
                }
                filterResults.count = count;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Swaps in the result on the main thread; when the query was empty this is
                // allUsers itself.
                filteredUsers =  (ArrayList) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    /**
     * Returns null when nothing is displayed; otherwise index must lie within the displayed list.
     */
    public Object getItem(int index) {
        if (filteredUsers.isEmpty()) {
            return null;
        }
        return filteredUsers.get(index);
    }

    @Override
    public int getItemCount() {
        return filteredUsers == null ? 0 : filteredUsers.size();
    }

    /**
     * Scans allUsers rather than the displayed list, so users selected before a search narrowed
     * the list are still returned; keys come back in list order.
     */
    public List<String> getSelectedUsers() {
        List<String> keys = new ArrayList<>();
        for (User user : allUsers) {
            if (user.isSelected()) {
                keys.add(user.getKey());
            }
        }
        return keys;
    }

    @Override
    public void onBindViewHolder(UserVH holder, int position) {
        User user = filteredUsers.get(position);
        holder.setUser(user);
        holder.setCheckBoxState(user.isSelected());
        // When checkbox clicks are turned off, the row is bound but no select handling is set.
        if (!checkBoxClickable) {
            return;
        }
        // In single-select mode, once a user is selected every other row is dimmed and its tap
        // area swallows touches, so only the selected row can be tapped again to clear it.
        if (singleSelect) {
            if (hasSelection) {
                if (user.isSelected()) {
                    holder.userRowLayout.setAlpha(1f);
                    // Returning false leaves the touch unconsumed, so the tap still reaches the
                    // click listener UserVH set on selectLayout.
                    holder.selectLayout.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            return false;
                        }
                    });
                } else {
                    holder.userRowLayout.setAlpha(0.4f);
                    // Returning true consumes the touch before the view's own handling, so no
                    // click fires for this row.
                    holder.selectLayout.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            // consume event
                            return true;
                        }
                    });
                }
            } else {
                holder.userRowLayout.setAlpha(1f);
                holder.selectLayout.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return false;
                    }
                });
            }

        }
    }

    @Override
    public UserVH onCreateViewHolder(ViewGroup parent, int position) {
        View v;
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        if (selectable) {
            v = layoutInflater.inflate(LayoutIds.row_user_share, parent, false);
            return new UserVH(v, selectable, this);
        } else {
            v = layoutInflater.inflate(LayoutIds.row_user_share, parent, false);
            return new UserVH(v, selectable, this);
        }


    }

    /**
     * Toggles the tapped displayed user and records the outcome in hasSelection. Example in
     * single-select mode: tapping an unselected row selects it and sets hasSelection true, then
     * every user in allUsers is cleared and that one user is selected again.
     */
    public void onSelected(int position) {
        // -1 is RecyclerView.NO_POSITION, which getAdapterPosition returns while the row has no
        // current position.
        if (position == -1) {
            return;
        }
        if (filteredUsers.get(position).isSelected()) {
            filteredUsers.get(position).setSelected(false);
            hasSelection = false;
        } else {
            filteredUsers.get(position).setSelected(true);
            hasSelection = true;
        }
        notifyDataSetChanged();
        if (singleSelect) {
            for (User user : allUsers) {
                user.setSelected(false);
            }
            User fUser = filteredUsers.get(position);
            if (hasSelection) {
                fUser.setSelected(true);
            } else {
                fUser.setSelected(false);
            }
            notifyDataSetChanged();
        }
    }

    public void setCheckBokClickable(boolean checkBokClickable) {
        this.checkBoxClickable = checkBokClickable;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    /**
     * Both fields point at the same list object, so nothing is copied; filter() later builds a
     * separate displayed list.
     */
    public void setUsers(List<User> users, boolean singleSelect) {
        this.singleSelect = singleSelect;
        this.filteredUsers = users;
        this.allUsers = users;
    }
}
