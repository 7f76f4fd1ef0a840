/*
 * Filters the list fragment's allPrescriptions into its shown prescriptions list. doInBackground
 * builds the new list off the main thread, and onPostExecute swaps it into prescriptions and
 * refreshes the adapter. The constructor copies the two name lists, so the caller changing its own
 * lists later does not affect a running task.
 */
package com.obnono.frankross.ui.prescription;

import android.os.AsyncTask;

import com.obnono.frankross.ui.adapters.BaseListAdapter;
import com.obnono.frankross.ui.adapters.PrescriptionAdapter;
import com.obnono.frankross.ui.adapters.PrescriptionSortAdapter;
import com.obnono.frankross.ui.common.FragmentInteractionListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Narrows the prescription list to the ticked doctors and patients. An empty choice on one side
 * lets every name of that side through; the pager, upload and filters rows always stay.
 */
class FilterPrescriptionsTask extends AsyncTask<Void, Void, List<BaseListAdapter.ListItem>> {

    private final PrescriptionListFragment fragment;
    private final List<PrescriptionSortAdapter.SortItem> doctors;
    private final List<PrescriptionSortAdapter.SortItem> patients;

    FilterPrescriptionsTask(PrescriptionListFragment fragment, List<PrescriptionSortAdapter.SortItem> doctors, List<PrescriptionSortAdapter.SortItem> patients) {
        this.fragment = fragment;
        this.doctors = new ArrayList<>(doctors);
        this.patients = new ArrayList<>(patients);
    }

    @Override
    protected List<BaseListAdapter.ListItem> doInBackground(Void... params) {
        List<BaseListAdapter.ListItem> filtered = new ArrayList<>();
        for (BaseListAdapter.ListItem item : fragment.allPrescriptions) {
            // Any row that is not a prescription passes unchanged and keeps its position.
            if (!(item instanceof PrescriptionAdapter.PrescriptionInfoItem)) {
                filtered.add(item);
                continue;
            }
            PrescriptionAdapter.PrescriptionInfoItem infoItem = (PrescriptionAdapter.PrescriptionInfoItem) item;
            // A prescription must match both sides. Example: doctors {"Dr A"} and no patients keep
            // every prescription whose doctor name equals "dr a" in any case.
            if (matches(doctors, infoItem.prescription.getDoctorName()) && matches(patients, infoItem.prescription.getPatientName())) {
                filtered.add(item);
            }
        }
        return filtered;
    }

    /**
     * The comparison is case-insensitive on the label; a null name matches only when names is
     * empty.
     */
    private static boolean matches(List<PrescriptionSortAdapter.SortItem> names, String name) {
        if (names.isEmpty()) {
            return true;
        }
        for (PrescriptionSortAdapter.SortItem sortItem : names) {
            if (sortItem.label.equalsIgnoreCase(name)) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onPostExecute(List<BaseListAdapter.ListItem> filtered) {
        // Runs even when the fragment has been detached; only the progress call checks the
        // activity.
        fragment.prescriptions.clear();
        fragment.prescriptions.addAll(filtered);
        fragment.adapter.notifyDataSetChanged();
        if (fragment.getActivity() instanceof FragmentInteractionListener) {
            ((FragmentInteractionListener) fragment.getActivity()).hideProgress();
        }
    }
}
