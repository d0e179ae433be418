/*
 * Backs a RecyclerView of User rows, creating a UserViewHolder for each row with the listener set
 * at that moment and binding each row with the stored Context. setUsers replaces the list and
 * refreshes the view. setData also stores the Context passed to each bind but leaves refreshing to
 * the caller. Each holder keeps the listener it was built with, so setListener must be called
 * before rows are created.
 */
package com.renrirel.knownuggetssdk.feed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renrirel.knownuggetssdk.R;
import com.renrirel.knownuggetssdk.modelClasses.User;

import java.util.List;

public class UserAdapter extends RecyclerView.Adapter {

    private List<User> users;
    private UserListener listener;
    private Context context;

    public UserViewHolder createUserViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.user_list_item, parent, false);
        return new UserViewHolder(itemView, listener);
    }

    public void setListener(UserListener listener) {
        this.listener = listener;
    }

    public interface UserListener {
        void onUserItemClicked(User user);

        void onClearSelectionClicked();
    }

    public void bindUserViewHolder(@NonNull UserViewHolder holder, int position) {
        // context stays null unless setData has been called, and the holder receives it as is.
        holder.bind(users.get(position), context);
    }

    public void setUsers(List<User> users) {
        this.users = users;
        notifyDataSetChanged();
    }

    // Unlike setUsers, this does not refresh the list.
    public void setData(List<User> users, Context context) {
        this.users = users;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        // Reads the list directly, so a list must be set through setUsers or setData before the
        // RecyclerView asks for the count.
        return users.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindUserViewHolder((UserViewHolder) holder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createUserViewHolder(parent, viewType);
    }
}
