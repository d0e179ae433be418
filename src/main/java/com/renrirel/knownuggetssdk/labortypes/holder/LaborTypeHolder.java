/*
 * Binds one labor type to a row: its name goes into a label and its count into a spinner offering
 * 0 to 100. Each bind builds a fresh spinner adapter and selection listener tied to the current
 * TaskLaborType. As a result, a recycled row writes counts only into the item it now shows.
 */
package com.renrirel.knownuggetssdk.labortypes.holder;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.recyclerview.widget.RecyclerView;

import com.renrirel.knownuggetssdk.ViewIds;
import com.renrirel.knownuggetssdk.modelClasses.task.TaskLaborType;

import java.util.ArrayList;
import java.util.List;

/**
 * Labor Type Holder
 */
public class LaborTypeHolder extends RecyclerView.ViewHolder {

    private TextView laborTypeLabel;
    private AppCompatSpinner countSpinner;

    @Nullable
    private Context context;

    public LaborTypeHolder(View itemView) {
        super(itemView);
        bindViews(itemView);
        // The context comes from the row view and is later used to build the spinner's
        // ArrayAdapter.
        this.context = itemView.getContext();
    }

    private void bindViews(View itemView) {
        laborTypeLabel = (TextView) itemView.findViewById(ViewIds.tvLaborType);
        countSpinner = (AppCompatSpinner) itemView.findViewById(ViewIds.spCnt);
    }

    private void setupSpinner(@NonNull final TaskLaborType laborType) {
        // The options are rebuilt on every bind, so each bind allocates a new 101-entry list and
        // adapter.
        List<String> labels = buildCountOptions();

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(context,
                android.R.layout.simple_spinner_item, labels);

        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        countSpinner.setAdapter(dataAdapter);

        // Option i is the string of i, so the list position equals the count; a count of 5 selects
        // position 5.
        countSpinner.setSelection(laborType.getCount());

        // Set after the selection and replacing any listener from an earlier bind, so only the
        // labor type bound now receives changes.
        countSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Parses the chosen label back into a number and stores it on the labor type, so
                // the edit lives in the model object rather than in the row.
                int labCount = Integer.valueOf(parent.getItemAtPosition(position).toString());
                laborType.setCount(labCount);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    private List<String> buildCountOptions() {
        List<String> options = new ArrayList<>();

        // The inclusive bound gives 101 options, 0 through 100.
        for (int i = 0; i <= 100; i++) {
            options.add(String.valueOf(i));
        }

        return options;
    }

    public void bind(@NonNull TaskLaborType laborType) {
        laborTypeLabel.setText(laborType.getLaborType());
        setupSpinner(laborType);
    }
}
