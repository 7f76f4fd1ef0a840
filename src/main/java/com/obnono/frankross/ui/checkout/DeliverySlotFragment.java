/*
 * Lists the delivery slots given to newInstance and reports the one the user taps to the hosting
 * activity, which must implement DeliverySlotListener. The slots travel in the arguments bundle
 * and are copied in onCreate into the list that SortProductsAdapter wraps. onViewCreated then
 * wires the RecyclerView and shows the empty view only when that list has no items. The fragment
 * also supplies its own toolbar setup (back icon, title, no menu) and logs analytics for the
 * visit, the selection, and start and stop.
 */
package com.obnono.frankross.ui.checkout;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obnono.frankross.R;
import com.obnono.frankross.analytics.AnalyticsManager;
import com.obnono.frankross.ui.adapters.BaseListAdapter;
import com.obnono.frankross.ui.adapters.SortProductsAdapter;
import com.obnono.frankross.ui.common.ErrorHandlingFragment;
import com.obnono.frankross.ui.common.ToolbarConfig;
import com.obnono.frankross.ui.customviews.RobotoTextView;

import java.util.ArrayList;
import java.util.List;

public class DeliverySlotFragment extends ErrorHandlingFragment implements BaseListAdapter.OnItemClickListener, ToolbarConfig {

    public interface DeliverySlotListener {
        void onDeliverySlotSelected(SortProductsAdapter.SortProductItem selectedSlot);
    }

    private SortProductsAdapter adapter;
    private DeliverySlotListener listener;
    private List<BaseListAdapter.ListItem> deliverySlots = new ArrayList<>();
    private RobotoTextView emptyView;


    /**
     * The slots go into the arguments bundle, so a recreated fragment lists them again; onCreate
     * copies them into this fragment's own list. A null list would throw.
     */
    public static DeliverySlotFragment newInstance(List<BaseListAdapter.ListItem> slots) {
        DeliverySlotFragment fragment = new DeliverySlotFragment();
        Bundle args = new Bundle();
        args.putSerializable("deliverySlots", new ArrayList<>(slots));
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Appends rather than replaces; onCreate is the only caller, and it adds to the field's
     * initially empty list.
     */
    private void addDeliverySlots(List<BaseListAdapter.ListItem> slots) {
        this.deliverySlots.addAll(slots);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This is an unchecked cast of the serialized ArrayList; missing arguments would throw
        // here.
        addDeliverySlots((List<BaseListAdapter.ListItem>) getArguments().getSerializable("deliverySlots"));
        // The adapter wraps the same list object, so the slots added above are what it shows.
        adapter = new SortProductsAdapter(deliverySlots);
        AnalyticsManager.getInstance().logEvent("Delivery_Slot_Screen_Visited");
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement DeliverySlotListener fails here at attach time rather
            // than later when a slot is tapped.
            listener = (DeliverySlotListener) getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement ICheckOutAddressNotifier");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_checkout_delivery_slot, container, false);
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setUpViews(view);
        // Registers this fragment as the toolbar configuration through the inherited
        // toolbarListener, so the getters below supply the icon, title and menu.
        toolbarListener.setToolbarConfig(this);
        // For example, three slots hide the empty view and refresh the list, while zero slots show
        // the empty view over an empty list.
        if (deliverySlots.size() > 0) {
            emptyView.setVisibility(View.GONE);
            adapter.notifyDataSetChanged();
        } else
            emptyView.setVisibility(View.VISIBLE);
    }

    private void setUpViews(View view) {
        RecyclerView deliverySlotRecyclerView = (RecyclerView) view.findViewById(R.id.checkout_delivery_slot_container);
        deliverySlotRecyclerView.setHasFixedSize(false);
        deliverySlotRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter.setItemClickListener(this);
        deliverySlotRecyclerView.setAdapter(adapter);
        // emptyView is only assigned here, so setUpViews must run before onViewCreated touches it.
        emptyView = (RobotoTextView) view.findViewById(R.id.checkout_delivery_slots_empty_view_tv);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each analytics onStart call is paired with the onStop call below across the fragment's
        // visible lifetime.
        AnalyticsManager.getInstance().onStart(getActivity());
    }

    @Override
    public void onStop() {
        super.onStop();
        AnalyticsManager.getInstance().onStop(getActivity());
    }

    @Override
    public int getNavigationIcon() {
        return R.mipmap.back;
    }

    @Override
    public View.OnClickListener getNavigationClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateBack();
            }
        };
    }

    @Override
    public String getTitle() {
        return getString(R.string.drawer_menu_delivery_slot);
    }

    @Override
    public int getMenuResource() {
        // Together with the null listener below, this gives the toolbar no menu resource id and no
        // menu handling.
        return 0;
    }

    @Override
    public Toolbar.OnMenuItemClickListener getMenuItemClickListener() {
        return null;
    }

    @Override
    public void onItemClick(int position, View view, Object item) {
        if (item != null) {
            switch (((BaseListAdapter.ListItem) item).getViewType()) {

                // Only items with view type 152 act as selectable slots; any other view type is
                // ignored.
                case 152:
                    AnalyticsManager.getInstance().logEvent("Delivery_Slot_Selected");
                    // The fragment navigates back first and only then hands the tapped item to the
                    // listener as a SortProductItem.
                    navigateBack();
                    listener.onDeliverySlotSelected((SortProductsAdapter.SortProductItem) item);
                    break;

            }
        }
    }

}
