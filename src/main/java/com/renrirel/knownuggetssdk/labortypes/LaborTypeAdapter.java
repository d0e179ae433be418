/*
 * Lists labor types with one LaborTypeHolder row each, and every row's spinner writes its chosen
 * count straight into the bound TaskLaborType. getNonZeroLaborTypes later reads those edited
 * counts from the same objects to collect the types that were picked.
 */
package com.renrirel.knownuggetssdk.labortypes;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.renrirel.knownuggetssdk.LayoutIds;
import com.renrirel.knownuggetssdk.labortypes.holder.LaborTypeHolder;
import com.renrirel.knownuggetssdk.modelClasses.task.TaskLaborType;

import java.util.ArrayList;
import java.util.List;

public class LaborTypeAdapter extends RecyclerView.Adapter<LaborTypeHolder> {

    /**
     * Stored by reference in setLaborTypes without copying or notifying; it stays null until then,
     * which getItemCount treats as empty.
     */
    private List<TaskLaborType> labors;

    @Override
    public void onBindViewHolder(LaborTypeHolder holder, int position) {
        holder.bind(labors.get(position));
    }

    @Override
    public LaborTypeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        View itemView = inflater.inflate(LayoutIds.labor_count_list_item, parent, false);

        return new LaborTypeHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return (labors != null) ? labors.size() : 0;
    }

    @Nullable
    public List<TaskLaborType> getNonZeroLaborTypes() {
        List<TaskLaborType> nonZeroTypes = new ArrayList<>();

        if (labors == null) {
            return null;
        }

        for (TaskLaborType laborType : labors) {
            if (laborType != null) {
                if (laborType.getCount() > 0) {
                    nonZeroTypes.add(laborType);
                }
            }
        }

        return nonZeroTypes;
    }

    public void setLaborTypes(List<TaskLaborType> labors) {
        this.labors = labors;
    }
}
