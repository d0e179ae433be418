/*
 * Shows a single-choice list built from the current severities each time the dialog is created,
 * with the matching name pre-checked. Callers set the list, the preselected name and the listener
 * before calling showDialog. Tapping a row looks the severity up by its row index, reports it to
 * the listener if one is set, then dismisses.
 */
package com.renrirel.knownuggetssdk.severity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.renrirel.knownuggetssdk.StringResources;
import com.renrirel.knownuggetssdk.modelClasses.IssueSeverity;

import java.util.ArrayList;

/**
 * The severities of incidents to pick one from, in the order given; the one named by
 * setSelectedSeverity (ignoring case) is checked. A pick is reported with the severity's name, its
 * position and its colour, and closes the dialog.
 */
public class IssueSeverityDialog extends DialogFragment {

    public interface OnSeveritySelectedListener {
        void onSeveritySelected(String severity, int position, String color);
    }

    /**
     * Never null, because setSeverities swaps null for an empty list. The list is kept by
     * reference and indexed by the tapped row, so changing it after the dialog is built changes
     * what a tap reports.
     */
    private ArrayList<IssueSeverity> severities = new ArrayList<>();
    /**
     * Compared to each name ignoring case; null matches no name, since equalsIgnoreCase(null) is
     * false.
     */
    private String selectedSeverity;
    private OnSeveritySelectedListener listener;

    public IssueSeverityDialog() {
    }

    public void setSeverities(ArrayList<IssueSeverity> severities) {
        this.severities = severities == null ? new ArrayList<IssueSeverity>() : severities;
    }

    public void setSelectedSeverity(String selectedSeverity) {
        this.selectedSeverity = selectedSeverity;
    }

    public void setOnSeveritySelectedListener(OnSeveritySelectedListener listener) {
        this.listener = listener;
    }

    public void showDialog(FragmentManager fragmentManager, String tag) {
        show(fragmentManager, tag);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String[] names = new String[severities.size()];
        // Stays -1 when no name matches, which leaves every row unchecked. When several names
        // match, the last one wins: for names Low, High, high and selected HIGH, checked ends as
        // 2.
        int checked = -1;
        for (int i = 0; i < severities.size(); i++) {
            names[i] = severities.get(i).getName();
            // Rows with a null name get a null label and are never pre-checked.
            if (names[i] != null && names[i].equalsIgnoreCase(selectedSeverity)) {
                checked = i;
            }
        }
        return new AlertDialog.Builder(requireContext())
                .setTitle(StringResources.select_severity)
                .setSingleChoiceItems(names, checked, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which equals the list index, because names was filled in list order.
                        IssueSeverity severity = severities.get(which);
                        if (listener != null) {
                            listener.onSeveritySelected(severity.getName(), which, severity.getColor());
                        }
                        // Runs after the listener returns, whether or not a listener was set.
                        dismiss();
                    }
                })
                .create();
    }
}
