/*
 * Shows a titled, scrollable list of product variants in a dialog and reports the user's choice to
 * the hosting activity. The caller sets the title, items and primary flag through setVariants
 * before the fragment is created, because onCreate builds the adapter from that list. Clicking an
 * item marks it selected, notifies the activity and dismisses the dialog. Dismissing without a
 * click calls onPrimaryVariantChanged instead, and the variantSelected flag decides which callback
 * runs.
 */
package com.obnono.frankross.ui.products.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.obnono.frankross.R;
import com.obnono.frankross.ui.adapters.BaseListAdapter;
import com.obnono.frankross.ui.adapters.VariantSelectionAdapter;
import com.obnono.frankross.ui.common.BaseDialogFragment;
import com.obnono.frankross.ui.customviews.RobotoTextView;
import com.obnono.frankross.utils.AnalyticsUtils;

import java.util.ArrayList;
import java.util.List;

public class VariantSelectionDialog extends BaseDialogFragment implements BaseListAdapter.OnItemClickListener {
    public static final String TAG = VariantSelectionDialog.class.getSimpleName();

    public interface VariantSelectNotifier {
        void onVariantSelected(VariantSelectionAdapter.VariantItem selectedItem, boolean primaryVariant);

        void onPrimaryVariantChanged(boolean primaryVariant);
    }

    private String title = "";
    /**
     * Passed back unchanged in both callbacks, so the activity can tell which variant list this
     * dialog showed.
     */
    private boolean primaryVariant = true;
    /**
     * Set by a click and never cleared, so it stays true for the rest of this instance.
     */
    private boolean variantSelected = false;

    // Variants to display in dialog
    private List<BaseListAdapter.ListItem> variantValues = new ArrayList<>();

    private VariantSelectionAdapter adapter;
    private VariantSelectNotifier listener;

    /**
     * Only the reference is stored. The adapter is built in onCreate from whatever list is set at
     * that moment, so call this first.
     */
    public void setVariants(String title, List<BaseListAdapter.ListItem> values, boolean primaryVariant) {
        this.title = title;
        this.variantValues = values;
        this.primaryVariant = primaryVariant;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new VariantSelectionAdapter(variantValues);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement the notifier fails here at attach time, with the
            // activity named in the rethrown message.
            listener = (VariantSelectNotifier) activity;
        } catch (ClassCastException ex) {
            throw new ClassCastException(activity.toString() + " must implement IVariantSelectNotifier");
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_variant_selection_dialog;
    }

    @Override
    public void bindDialog(Dialog dialog) {
        // Touching outside dismisses the dialog and reaches onDismiss with no selection.
        dialog.setCanceledOnTouchOutside(true);
        final RobotoTextView dialogTitle = (RobotoTextView) dialog.findViewById(R.id.variant_selection_dialog_title);
        final RecyclerView variantsRecyclerView = (RecyclerView) dialog.findViewById(R.id.variant_selection_recycler_view);
        // The list height is 30% of screen height, truncated to an int: a 1920 px screen gives 576
        // px, so long lists scroll inside a fixed box.
        final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)(0.3*AnalyticsUtils.getScreenHeight(getActivity())));
        variantsRecyclerView.setLayoutParams(layoutParams);
        variantsRecyclerView.setHasFixedSize(false);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        variantsRecyclerView.setLayoutManager(layoutManager);
        adapter.setItemClickListener(this);
        variantsRecyclerView.setAdapter(adapter);
        dialogTitle.setText(title);
    }

    @Override
    public void onItemClick(int position, View view, Object item) {
        // Set before dismiss so that onDismiss does not also report onPrimaryVariantChanged.
        variantSelected = true;
        VariantSelectionAdapter.VariantItem variantSelectionItem = (VariantSelectionAdapter.VariantItem) item;
        variantSelectionItem.state = VariantSelectionAdapter.VariantState.SELECTED;
        listener.onVariantSelected(variantSelectionItem, primaryVariant);
        getDialog().dismiss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Reached on any dismissal without a click, such as touching outside.
        if (!variantSelected) {
            listener.onPrimaryVariantChanged(primaryVariant);
        }
    }
}
