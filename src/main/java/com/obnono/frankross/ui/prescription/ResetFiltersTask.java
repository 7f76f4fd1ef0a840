/*
 * Clears the tick flags and selected lists of the filter fragment in the background, then, if the
 * fragment is still attached, tells its listener and goes back. It writes to the same name objects
 * that the filter list shows.
 */
package com.obnono.frankross.ui.prescription;

import android.os.AsyncTask;

import com.obnono.frankross.ui.adapters.PrescriptionSortAdapter;

/**
 * Unticks every name, tells the host the filter is cleared and closes the filter screen.
 */
class ResetFiltersTask extends AsyncTask<Void, Void, Void> {

    private final PrescriptionFilterFragment fragment;

    ResetFiltersTask(PrescriptionFilterFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    protected Void doInBackground(Void... params) {
        for (PrescriptionSortAdapter.SortItem item : fragment.doctorNames) {
            item.selected = false;
        }
        for (PrescriptionSortAdapter.SortItem item : fragment.patientNames) {
            item.selected = false;
        }
        fragment.selectedDoctorNames.clear();
        fragment.selectedPatientNames.clear();
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // When detached, the listener is not told, although the ticks have already been cleared.
        if (fragment.getActivity() == null) {
            return;
        }
        fragment.listener.onFilterSelectionCleared();
        fragment.getActivity().onBackPressed();
    }
}
