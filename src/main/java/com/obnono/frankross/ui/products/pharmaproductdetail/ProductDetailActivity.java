package com.obnono.frankross.ui.products.pharmaproductdetail;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;

import com.obnono.frankross.R;
import com.obnono.frankross.ui.adapters.VariantSelectionAdapter;
import com.obnono.frankross.ui.common.BaseActivity;
import com.obnono.frankross.ui.common.BaseFragment;
import com.obnono.frankross.ui.common.FilterActionListener;
import com.obnono.frankross.ui.common.PositionListener;
import com.obnono.frankross.ui.products.NotifyMeHereDialogFragment;
import com.obnono.frankross.ui.products.dialogs.NonPharmaProductDetailFragment;
import com.obnono.frankross.ui.products.dialogs.VariantSelectionDialog;

/**
 * Handles the Product Details fragments
 */
public class ProductDetailActivity extends BaseActivity implements PositionListener, FilterActionListener,
        VariantSelectionDialog.VariantSelectNotifier, NotifyMeHereDialogFragment.NotifyMeListener {

    /**
     * Factory method which returns the product detail activity intent.
     *
     * @param context A {@link Context} object
     * @param fId     A {@link String} representing the fragment to be loaded
     * @param variant A long holding the variant id
     * @return A {@link Intent} object
     * @see BaseActivity
     */
    public static Intent newIntent(Context context, String fId, long variant) {
        // The extra keys "fragment_id" and "variant_id" must match the keys read in onCreate and
        // onNewIntent. If only one side is renamed, loadFragment receives null and shows nothing.
        Intent detailIntent = new Intent(context, ProductDetailActivity.class);
        detailIntent.putExtra("fragment_id", fId);
        detailIntent.putExtra("variant_id", variant);
        return detailIntent;
    }

    /**
     * Removes the currently shown product detail fragment and loads the one
     * described by the new intent.
     *
     * @param intent An {@link Intent} object that contains information on how to start a particular activity.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without setIntent, getIntent() below would still return the intent that first started
        // the activity, and the previous product would load again.
        setIntent(intent);
        PharmaProductDetailFragment pharmaProductDetailFragment;
        NonPharmaProductDetailFragment nonPharmaProductDetailFragment;
        // The shown detail fragment is removed first because loadFragment uses an ADD transition
        // rather than a replace. Without the removal, the new screen would stack on the old one.
        // Fragments of any other type stay in the container.
        BaseFragment baseFragment = (BaseFragment) getSupportFragmentManager()
                .findFragmentById(getFragmentContainerId());
        if (baseFragment != null) {
            if (baseFragment instanceof PharmaProductDetailFragment) {
                pharmaProductDetailFragment = (PharmaProductDetailFragment) getSupportFragmentManager()
                        .findFragmentById(getFragmentContainerId());
                removeFragment(pharmaProductDetailFragment);
            } else if (baseFragment instanceof NonPharmaProductDetailFragment) {
                nonPharmaProductDetailFragment = (NonPharmaProductDetailFragment) getSupportFragmentManager()
                        .findFragmentById(getFragmentContainerId());
                removeFragment(nonPharmaProductDetailFragment);
            }
        }

        String fId = getIntent().getStringExtra("fragment_id");
        // A missing variant extra reads as 0 and is passed on to the fragment unchanged.
        long variantId = getIntent().getLongExtra("variant_id", 0);
        loadFragment(fId, variantId);
    }

    /**
     * Original Androids onCreate Method. Loads the product detail fragment
     * described by the starting intent.
     *
     * @param savedInstanceState A {@link Bundle} object that provides information about last saved state
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment id and variant id come only from the starting intent, using the keys
        // written by newIntent.
        String fId = getIntent().getStringExtra("fragment_id");
        long variantId = getIntent().getLongExtra("variant_id", 0);
        // A recreated activity gets its fragment back from the fragment manager.
        if (savedInstanceState == null) {
            loadFragment(fId, variantId);
        }
    }

    /**
     * This method is used to load the {@link com.obnono.frankross.ui.common.BaseFragment},
     * to check which appropriate product details screen
     * needs to loaded Pharma or Non Pharma.
     *
     * @param fId       - A {@link String} that represents the Id defining the fragment to replace.
     * @param variantId - A long that represents the variant id of the product to show.
     */
    private void loadFragment(String fId, long variantId) {
        // A null or empty id loads nothing, and so does any id other than "001" or "002". When
        // called from onNewIntent, this leaves the container empty because the old fragment has
        // already been removed.
        if (!TextUtils.isEmpty(fId)) {
            switch (fId) {
                // pharma product detail
                case "001":
                    replaceFragment(getFragmentContainerId(),
                            PharmaProductDetailFragment.newInstance(variantId),
                            null,
                            R.anim.push_left_in,
                            R.anim.push_left_out,
                            BaseFragment.FragmentTransition.ADD);
                    break;
                // non pharma product detail
                case "002":
                    replaceFragment(getFragmentContainerId(),
                            NonPharmaProductDetailFragment.newInstance(variantId),
                            null,
                            R.anim.push_left_in,
                            R.anim.push_left_out,
                            BaseFragment.FragmentTransition.ADD);
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * This method is called when quantity is selected from {@link AddToCartDialogFragment}.
     * It checks which product detail screen is shown and passes the selected
     * quantity on to it.
     *
     * @param quantity An int that represents the quantity selected.
     * @see AddToCartDialogFragment
     */
    @Override
    public void onSelected(int quantity) {
        PharmaProductDetailFragment pharmaProductDetailFragment;
        NonPharmaProductDetailFragment nonPharmaProductDetailFragment;
        // The quantity goes to whichever detail fragment is currently in the container. If the
        // container is empty or holds another fragment type, the quantity is dropped.
        BaseFragment baseFragment = (BaseFragment) getSupportFragmentManager()
                .findFragmentById(getFragmentContainerId());
        if (baseFragment != null) {
            if (baseFragment instanceof PharmaProductDetailFragment) {
                pharmaProductDetailFragment = (PharmaProductDetailFragment) getSupportFragmentManager()
                        .findFragmentById(getFragmentContainerId());
                pharmaProductDetailFragment.addToCart(quantity);
            } else if (baseFragment instanceof NonPharmaProductDetailFragment) {
                nonPharmaProductDetailFragment = (NonPharmaProductDetailFragment) getSupportFragmentManager()
                        .findFragmentById(getFragmentContainerId());
                nonPharmaProductDetailFragment.addToCart(quantity);
            }
        }


    }

    /**
     * Locks the Navigation Drawer closed.
     */
    @Override
    public void onApply() {
        // Called through FilterActionListener; the drawer stays closed until onClear unlocks it.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    /**
     * Releases the lock of the Navigation Drawer.
     */
    @Override
    public void onClear() {
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
    }
    /**
     * Variant changes apply only to the non pharma screen. While the pharma screen is shown, the
     * selection is ignored.
     */
    @Override
    public void onVariantSelected(VariantSelectionAdapter.VariantItem variantDataItem,
                                  boolean isPrimaryVariant) {
        BaseFragment fragment = (BaseFragment) getSupportFragmentManager().findFragmentById(getFragmentContainerId());
        if (fragment == null) {
            return;
        }
        if (fragment instanceof NonPharmaProductDetailFragment) {
            NonPharmaProductDetailFragment nonPharmaProductDetailFragment =
                    (NonPharmaProductDetailFragment) getSupportFragmentManager()
                            .findFragmentById(getFragmentContainerId());
            nonPharmaProductDetailFragment.updateVariant(variantDataItem, isPrimaryVariant);
        }
    }

    /**
     * Like onVariantSelected, this is ignored unless the non pharma screen is shown.
     */
    @Override
    public void onPrimaryVariantChanged(boolean isPrimaryVariant) {
        BaseFragment fragment = (BaseFragment) getSupportFragmentManager().findFragmentById(getFragmentContainerId());
        if (fragment == null) {
            return;
        }
        if (fragment instanceof NonPharmaProductDetailFragment) {
            NonPharmaProductDetailFragment nonPharmaProductDetailFragment =
                    (NonPharmaProductDetailFragment) getSupportFragmentManager()
                            .findFragmentById(getFragmentContainerId());
            nonPharmaProductDetailFragment.updatePrimaryVariant(isPrimaryVariant);
        }
    }

    /**
     * Receives the number entered in NotifyMeHereDialogFragment. Each detail screen sends it in a
     * notify me request for its own variant.
     */
    @Override
    public void onNumberSubmitted(String number) {
        BaseFragment fragment = (BaseFragment) getSupportFragmentManager().findFragmentById(getFragmentContainerId());
        if (fragment == null) {
            return;
        }
        if (fragment instanceof NonPharmaProductDetailFragment) {
            NonPharmaProductDetailFragment nonPharmaProductDetailFragment =
                    (NonPharmaProductDetailFragment) getSupportFragmentManager()
                            .findFragmentById(getFragmentContainerId());
            nonPharmaProductDetailFragment.notifyMeByMobile(number);
        } else if (fragment instanceof PharmaProductDetailFragment) {
            PharmaProductDetailFragment pharmaProductDetailFragment =
                    (PharmaProductDetailFragment) getSupportFragmentManager()
                            .findFragmentById(getFragmentContainerId());
            pharmaProductDetailFragment.notifyMeByMobile(number);
        }
    }

}
