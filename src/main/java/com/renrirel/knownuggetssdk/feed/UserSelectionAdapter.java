/*
 * Shows a checkable list of users. Each row has the full name, the designation with the department
 * in parentheses, and a cached avatar. Selection state lives on each userObject: a checkbox click
 * flips it, removes a deselected user's key from selectedKeys, and notifies the listener if the
 * Context is a SelectionListener. getSelectedIds rebuilds its list from the rows on each call.
 * getSelectedKeys instead adds the selected keys to a set that persists between calls and loses
 * keys only through deselectKey.
 */
package com.renrirel.knownuggetssdk.feed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.renrirel.knownuggetssdk.R;
import com.renrirel.knownuggetssdk.modelClasses.userObject;
import com.renrirel.knownuggetssdk.utils.FrescoImageLoader;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class UserSelectionAdapter extends ArrayAdapter {

    private List<userObject> users;
    /**
     * A single list instance is reused; callers that keep it will see it cleared and refilled on
     * the next getSelectedIds call.
     */
    private List<String> selectedIds = new ArrayList<>();
    /**
     * Keys are added on each getSelectedKeys call and removed only by deselectKey, so a key stays
     * until its user is deselected through the checkbox.
     */
    private HashSet<String> selectedKeys = new HashSet<>();
    private UserSelectionAdapter.SelectionListener listener;

    public UserSelectionAdapter(Context context, int resource, List userList) {
        // The superclass gets no items; the count and items come from the overrides below, which
        // read userList.
        super(context, resource);
        this.users = userList;
        if (getContext() instanceof UserSelectionAdapter.SelectionListener) {
            listener = (UserSelectionAdapter.SelectionListener) context;
        }
    }

    public userObject getUserAt(int index) {
        return users.get(index);
    }

    public List<String> getSelectedIds() {
        // Rebuilds the list on every call from the users that are currently selected.
        selectedIds.clear();
        for (userObject object : users) {
            if (object.isSelected())
                selectedIds.add(object.getUser().getKey());
        }

        return selectedIds;
    }

    public void deselectKey(String key){
        selectedKeys.remove(key);
    }

    public HashSet<String> getSelectedKeys() {
        // Only adds keys, so keys already in the set stay and a duplicate key is stored once.
        for (userObject object : users) {
            if (object.isSelected())
                selectedKeys.add(object.getUser().getKey());
        }

        return selectedKeys;
    }

    @Override
    public int getCount() {
        return users.size();
    }

    @Override
    public Object getItem(int position) {
        return getUserAt(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports the same id, 0.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final userObject row = getUserAt(position);
        UserRowHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.user_rowview, parent, false);
            holder = new UserRowHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (UserRowHolder) convertView.getTag();
        }

        // The checkbox is set both ways, so a recycled row never shows the previous user's check
        // state.
        if (row.isSelected()) {
            holder.checkBox.setChecked(true);
        } else {
            holder.checkBox.setChecked(false);
        }
        holder.nameText.setText(row.getUser().getFirstName() + " " + row.getUser().getLastName());

        String designation;
        // The department is appended only when it is not exactly the empty string. For designation
        // "Engineer" and department "QA" the row shows "Engineer (QA)".
        if (!row.getUser().getDepartment().equals("")) {
            designation = row.getUser().getDesignation() + " (" + row.getUser().getDepartment() + ")";
        } else {
            designation = row.getUser().getDesignation();
        }
        holder.designationText.setText(designation);
        try {
            FrescoImageLoader.loadWithCache(holder.avatarView, row.getUser().getAvatar());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Toggles the row's selection and drops a deselected user's key from the selected set.
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // row was fetched from this same position when the view was bound, so both refer
                // to one object as long as the list is unchanged.
                if (((userObject) users.get(position)).isSelected()) {
                    row.setSelected(false);
                    deselectKey(users.get(position).getUser().getKey());
                } else {
                    row.setSelected(true);
                }
                if (listener != null) {
                    listener.onSelectionChanged(true, position);
                }
            }
        });
        return convertView;
    }

    public interface SelectionListener {
        /**
         * position is the row's index in the user list.
         */
        void onSelectionChanged(boolean isSelected, int position);
    }

    private class UserRowHolder {
        TextView nameText;
        TextView designationText;
        SimpleDraweeView avatarView;
        CheckBox checkBox;

        public UserRowHolder(View itemView) {
            nameText = itemView.findViewById(R.id.userName);
            avatarView = itemView.findViewById(R.id.avatarUser);
            checkBox = itemView.findViewById(R.id.checkBox);
            designationText = itemView.findViewById(R.id.userDesignation);
        }
    }
}
