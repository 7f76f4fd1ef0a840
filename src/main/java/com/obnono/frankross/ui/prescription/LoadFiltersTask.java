/*
 * Builds the rows of the filter fragment's list off the main thread and swaps them into
 * filterItems on the main thread. The section titles are read in the constructor, on the calling
 * thread, so the background step needs no resources.
 */
package com.obnono.frankross.ui.prescription;

import android.os.AsyncTask;

import com.obnono.frankross.R;
import com.obnono.frankross.ui.adapters.BaseListAdapter;
import com.obnono.frankross.ui.adapters.PrescriptionSortAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the filter list: a doctors header with the doctor names, then a patients header with the
 * patient names. The name rows are the list screen's own items, so a tick stays with them.
 */
class LoadFiltersTask extends AsyncTask<Void, Void, List<BaseListAdapter.ListItem>> {

    private final PrescriptionFilterFragment fragment;
    private final String doctorsTitle;
    private final String patientsTitle;

    LoadFiltersTask(PrescriptionFilterFragment fragment) {
        this.fragment = fragment;
        doctorsTitle = fragment.getString(R.string.prescription_filter_doctors);
        patientsTitle = fragment.getString(R.string.prescription_filter_patients);
    }

    @Override
    protected List<BaseListAdapter.ListItem> doInBackground(Void... params) {
        List<BaseListAdapter.ListItem> items = new ArrayList<>();
        addSection(items, doctorsTitle, fragment.doctorNames);
        addSection(items, patientsTitle, fragment.patientNames);
        return items;
    }

    private static void addSection(List<BaseListAdapter.ListItem> items, String title, List<PrescriptionSortAdapter.SortItem> names) {
        // An empty side gets no header either; with both sides empty, the list ends up empty.
        if (names.isEmpty()) {
            return;
        }
        PrescriptionSortAdapter.PrescriptionFilterItem header = new PrescriptionSortAdapter.PrescriptionFilterItem();
        header.title = title;
        items.add(header);
        // ApplyFiltersTask and ResetFiltersTask read and write the selected flag on these same
        // objects.
        items.addAll(names);
    }

    @Override
    protected void onPostExecute(List<BaseListAdapter.ListItem> items) {
        // Contents are replaced in place, with no check that the fragment is still attached.
        fragment.filterItems.clear();
        fragment.filterItems.addAll(items);
        fragment.filterAdapter.notifyDataSetChanged();
    }
}
