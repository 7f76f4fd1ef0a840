/*
 * Rebuilds the filter fragment's selected lists from the tick flags on a background thread, then,
 * on the main thread, passes them to the fragment's listener and goes back. It reads and writes
 * the fragment's list fields directly, so those lists must not change while it runs.
 */
package com.obnono.frankross.ui.prescription;

import android.os.AsyncTask;

import com.obnono.frankross.ui.adapters.PrescriptionSortAdapter;

import java.util.List;

/**
 * Collects the ticked doctor and patient names, hands them to the host and closes the filter
 * screen.
 */
class ApplyFiltersTask extends AsyncTask<Void, Void, Void> {

    private final PrescriptionFilterFragment fragment;

    ApplyFiltersTask(PrescriptionFilterFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    protected Void doInBackground(Void... params) {
        collectSelected(fragment.doctorNames, fragment.selectedDoctorNames);
        collectSelected(fragment.patientNames, fragment.selectedPatientNames);
        return null;
    }

    /**
     * Clears first, so applying again never duplicates names; the selected names keep their list
     * order.
     */
    private static void collectSelected(List<PrescriptionSortAdapter.SortItem> names, List<PrescriptionSortAdapter.SortItem> selected) {
        selected.clear();
        for (PrescriptionSortAdapter.SortItem item : names) {
            if (item.selected) {
                selected.add(item);
            }
        }
    }

    @Override
    protected void onPostExecute(Void result) {
        // A fragment detached meanwhile has no activity, so the result is neither reported nor
        // followed by a back step.
        if (fragment.getActivity() == null) {
            return;
        }
        fragment.listener.onFilterSelectionChanged(fragment.selectedDoctorNames, fragment.selectedPatientNames);
        fragment.getActivity().onBackPressed();
    }
}
