/*
 * Shows scanned beacons as RecyclerView rows, one per beacon, each with its name and department. A
 * caller passes a set to setBeaconLiveHashSet and then notifies the adapter. The adapter copies
 * the set into a list so that rows can be looked up by position.
 */
package com.renrirel.knownuggetssdk.views.beaconUserList.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renrirel.knownuggetssdk.LayoutIds;
import com.renrirel.knownuggetssdk.ViewIds;
import com.renrirel.knownuggetssdk.views.beaconUserList.model.BeaconLive;

import java.util.ArrayList;
import java.util.HashSet;

public class BeaconUserAdapter extends RecyclerView.Adapter<BeaconUserAdapter.MyViewHolder> {


    private ArrayList<BeaconLive> beacons;


    @Override
    public int getItemCount() {
        // Until a set is supplied the list is null, so the count is zero and no row is ever bound
        // against a null list.
        return beacons == null ? 0 : beacons.size();
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        holder.userNameView.setText(beacons.get(position).getBeacon_name());
        holder.departmentView.setText(beacons.get(position).getBeacon_department());
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.row_view_beacon_user_list, parent, false);
        return new MyViewHolder(view);
    }


    public void setBeaconLiveHashSet(HashSet<BeaconLive> scannedBeacons) {
        // Rows follow the set's iteration order, which a HashSet does not fix, so rows may change
        // order between updates.
        this.beacons = new ArrayList<>(scannedBeacons);
    }

    /**
     * ViewHolder for a beacon user row
     */
    static class MyViewHolder extends RecyclerView.ViewHolder {
        TextView userNameView, departmentView;


        public MyViewHolder(View itemView) {
            super(itemView);
            userNameView = itemView.findViewById(ViewIds.beaconUserName);
            departmentView = itemView.findViewById(ViewIds.beaconUserDepartment);

        }
    }


}
