/*
 * Hosts the home screen in one fragment container and opens the drawer's other screens over it,
 * chosen by the "fragment_id" extra. onCreate adds the home fragment only on a fresh start, then
 * puts any other requested screen on top, then makes startUp's one-time requests. onNewIntent
 * sends later intents through the same showScreen. Every request passes this activity as both its
 * tag and its error handler, and onDestroy cancels with that same tag. Sort and filter choices
 * made in the product list's dialogs are forwarded to ProductListFragment's static notifiers
 * instead of being handled here.
 */
package com.obnono.frankross.ui.home;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;

import com.obnono.frankross.R;
import com.obnono.frankross.algolia.model.ProductStats;
import com.obnono.frankross.api.model.AppSettingsResponse.AppSettingsWrapper;
import com.obnono.frankross.api.model.features.NewFeaturesResponse;
import com.obnono.frankross.api.model.features.NewTagRequest;
import com.obnono.frankross.api.request.ApiRequestManager;
import com.obnono.frankross.api.request.ApiTagged;
import com.obnono.frankross.gcm.RegistrationIntentService;
import com.obnono.frankross.ui.account.AccountFragment;
import com.obnono.frankross.ui.adapters.BaseListAdapter;
import com.obnono.frankross.ui.common.AlertDialogListeners;
import com.obnono.frankross.ui.common.AlertError;
import com.obnono.frankross.ui.common.BaseActivity;
import com.obnono.frankross.ui.common.BaseFragment;
import com.obnono.frankross.ui.common.ErrorListener;
import com.obnono.frankross.ui.common.SortOrder;
import com.obnono.frankross.ui.common.WebViewFragment;
import com.obnono.frankross.ui.notifications.NotificationCenterFragment;
import com.obnono.frankross.ui.offers.OffersFragment;
import com.obnono.frankross.ui.pharmacy.ProductListFragment;
import com.obnono.frankross.ui.products.FilterDetailFragment;
import com.obnono.frankross.ui.products.ProductFilterFragment;
import com.obnono.frankross.ui.products.SortFragment;
import com.obnono.frankross.ui.rewards.RewardPointsFragment;
import com.obnono.frankross.ui.storelocator.StoreLocatorFragment;
import com.obnono.frankross.utils.AnalyticsUtils;
import com.obnono.frankross.utils.PreferenceStore;

import java.util.List;

/**
 * The launcher. Shows the home screen with the drawer's screens on top of it: fragmentId "001"
 * My Account, "002" home, "003" wallet, "004" store locator, "005" health articles, "006"
 * emergency, "007" notifications, "008" offers. On a fresh start it makes the start-up requests:
 * app settings, API status, device registration, "NEW" features, notification and cart counts.
 */
public class HomeActivity extends BaseActivity implements AccountFragment.UserUpdateListener, ApiTagged, ErrorListener,
        SortFragment.SortListener, ProductFilterFragment.FilterApplyListener, FilterDetailFragment.FilterDetailListener {

    /**
     * Shared manager from ApiRequestManager.getInstance, set in onCreate. It makes every request
     * here and also holds the app settings that createScreen reads.
     */
    private ApiRequestManager eventManager;

    /**
     * Brings the home already running back, with the screens above it closed.
     */
    public static Intent newIntent(Context context, String fragmentId) {
        return newIntent(context, fragmentId, true);
    }

    /**
     * With clearTop, a home already running is brought back and the screens above it close.
     */
    public static Intent newIntent(Context context, String fragmentId, boolean clearTop) {
        // Targets this class explicitly, so the intent always reaches HomeActivity whatever screen
        // builds it.
        Intent intent = new Intent(context, HomeActivity.class);
        intent.putExtra("fragment_id", fragmentId);
        if (clearTop) {
            // CLEAR_TOP together with SINGLE_TOP hands the intent to a running HomeActivity
            // through onNewIntent instead of finishing it and creating a new one.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        eventManager = ApiRequestManager.getInstance(getApplicationContext());
        // Registers this activity with the manager; onDestroy passes the same object to
        // cancelRequest.
        eventManager.addRequest(this);
        // Only on a fresh start. After recreation the fragment manager restores the screens that
        // were shown, so adding HomeFragment again would stack a second copy, and the start-up
        // requests would run twice.
        if (savedInstanceState == null) {
            replaceFragment(getFragmentContainerId(), HomeFragment.newInstance(), null, R.anim.push_left_in, R.anim.push_left_out,
                    BaseFragment.FragmentTransition.ADD);
            String fragmentId = getIntent().getStringExtra("fragment_id");
            // "002" needs nothing more because home was just added. Any other id goes to
            // showScreen, including null when the extra is absent, and showScreen ignores empty or
            // unknown ids.
            if (!"002".equals(fragmentId)) {
                showScreen(fragmentId);
            }
            startUp();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Makes getIntent return this latest intent rather than the one that first created the
        // activity.
        setIntent(intent);
        String fragmentId = intent.getStringExtra("fragment_id");
        // A missing or empty id means home here, unlike onCreate. For example, newIntent(context,
        // null) shows the home screen instead of leaving the current screen in place.
        showScreen(TextUtils.isEmpty(fragmentId) ? "002" : fragmentId);
    }

    @Override
    protected void onDestroy() {
        // Cancels with the same tagged object that onCreate registered, before the activity itself
        // is torn down.
        eventManager.cancelRequest(this);
        super.onDestroy();
    }

    /**
     * Home replaces everything shown; the other screens open over the home screen, so Back returns
     * to it. An empty or unknown id changes nothing.
     */
    public void showScreen(String fragmentId) {
        // Home is the only id handled without createScreen; it clears the whole back stack so
        // nothing is left above it.
        if ("002".equals(fragmentId)) {
            replaceFragment(getFragmentContainerId(), HomeFragment.newInstance(), null, R.anim.push_left_in, R.anim.push_left_out,
                    BaseFragment.FragmentTransition.CLEAR_BACK_STACK_AND_REPLACE);
            return;
        }
        BaseFragment fragment = createScreen(fragmentId);
        if (fragment != null) {
            // Pops every back-stack entry first, so only one drawer screen sits over home at a
            // time. For example, opening offers and then the store locator, then pressing Back,
            // returns to home rather than to offers.
            getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            replaceFragment(getFragmentContainerId(), fragment, null, R.anim.push_left_in, R.anim.push_left_out,
                    BaseFragment.FragmentTransition.ADD_TO_BACK_STACK_AND_REPLACE);
        }
    }

    /**
     * Returns a new screen for an id, or null for an empty or unknown id. "002" also lands in the
     * default case, but showScreen handles it before calling here.
     */
    private BaseFragment createScreen(String fragmentId) {
        if (TextUtils.isEmpty(fragmentId)) {
            return null;
        }
        // Cached settings that fetchSettings in startUp loads; only the two web-page screens use
        // them, for their URLs.
        AppSettingsWrapper.AppSettings settings = eventManager.getAppSettings();
        switch (fragmentId) {
            case "001":
                return AccountFragment.newInstance();
            case "003":
                return RewardPointsFragment.newInstance();
            case "004":
                return StoreLocatorFragment.newInstance();
            case "005":
                return WebViewFragment.newInstance(settings.getHealthArticlesUrl(), getString(R.string.drawer_menu_health_articles));
            case "006":
                return WebViewFragment.newInstance(settings.getEmergencyUrl(), getString(R.string.drawer_menu_emergency));
            case "007":
                return NotificationCenterFragment.newInstance();
            case "008":
                return OffersFragment.newInstance();
            default:
                return null;
        }
    }

    /**
     * The requests only the start makes. Their failures show an alert.
     */
    private void startUp() {
        eventManager.fetchSettings(new ApiRequestManager.SettingsResultNotifier() {
            @Override
            public void onSettings(AppSettingsWrapper appSettingsResponse) {
                // Kept by the manager for the screens that read them.
            }
        }, this, this);
        // A deprecated API gets an alert with Update and Later buttons. A discontinued one gets
        // only Update, whose click opens the store page and then calls finish on this activity.
        eventManager.checkApiStatus(new ApiRequestManager.ApiStatusListener() {
            @Override
            public void onDeprecated() {
                showAlertDialog(getString(R.string.home_api_deprecated_title), getString(R.string.home_api_deprecated_message),
                        getString(R.string.home_api_update), getString(R.string.home_api_later), new AlertDialogListeners.ClickListener() {
                            @Override
                            public void onClick() {
                                openStorePage();
                            }
                        }, null, true);
            }

            @Override
            public void onDiscontinued() {
                showAlertDialog(getString(R.string.home_api_discontinued_title), getString(R.string.home_api_discontinued_message),
                        getString(R.string.home_api_update), null, new AlertDialogListeners.ClickListener() {
                            @Override
                            public void onClick() {
                                openStorePage();
                                finish();
                            }
                        }, null, false);
            }

            @Override
            public void onCancel() {
                // Live: nothing to say.
            }
        }, this, this);
        // Starts RegistrationIntentService only while the "sentTokenToServer" preference reads
        // false, so the registration runs again on every fresh start until that flag becomes true.
        if (!PreferenceStore.getBoolean(this, "sentTokenToServer")) {
            startService(new Intent(this, RegistrationIntentService.class));
        }
        eventManager.getNewFeatures(new NewTagRequest(), new ApiRequestManager.NewFeaturesResultNotifier() {
            @Override
            public void onNewFeatures(NewFeaturesResponse newFeaturesResponse) {
                // Rebuilds the drawer once the new-features answer arrives.
                drawerMenu.refresh();
            }
        }, this, this);
        // The notification count is requested only for a logged-in user.
        if (AnalyticsUtils.isLoggedIn(this)) {
            eventManager.getNotificationCount(new ApiRequestManager.NotificationCountResultNotifier() {
                @Override
                public void onNotificationCount(int notificationCount) {
                    // Re-sends the count just stored to the drawers listening.
                    eventManager.resendNotificationsCount();
                }
            }, this, this);
        }
        // Sets the cart count, which the toolbar's cart badge shows.
        eventManager.loadCartItems(new ApiRequestManager.CartItemsResultNotifier() {
            @Override
            public void onCartItems(List<BaseListAdapter.ListItem> cartItems) {
            }
        }, this, this);
    }

    private void openStorePage() {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
        } catch (ActivityNotFoundException e) {
            // No app store on this device.
        }
    }

    @Override
    public void onUserUpdated(String userName) {
        // Rebuilds the drawer so its header reflects the updated user.
        drawerMenu.refresh();
    }

    @Override
    public String getRequestTag() {
        // The tag is this instance's toString, and every request here carries it.
        return toString();
    }

    @Override
    public <T> void showError(AlertError<T> alertError, int statusCode) {
        // Passes the error's own title, message and button texts, with no click listener on either
        // button.
        showAlertDialog(alertError.getTitle(), alertError.getMessage(), alertError.getPositiveButtonText(),
                alertError.getNegativeButtonText(), null, null, true);
    }

    @Override
    public void showErrorMessage(int errorResourceId) {
        // Shows the message without a title, with a single OK button.
        showAlertDialog(null, getString(errorResourceId), getString(R.string.ok), null, null, null, true);
    }

    @Override
    public void onSortSelected(SortOrder sortOrder, String titleText) {
        // titleText is not used; only the chosen order is forwarded, with this activity as the
        // context.
        ProductListFragment.notifySortSelected(this, sortOrder);
    }

    @Override
    public void onFilterApplied(ProductStats algoliaProductFilterInfo, boolean isBrandSelected) {
        // isBrandSelected is dropped; only the filter info goes to the product list.
        ProductListFragment.notifyFilterApplied(this, algoliaProductFilterInfo);
    }

    @Override
    public void onFilterApplied(boolean isBrandSelected) {
        // Forwards only the brand-selection change; no filter is applied here.
        ProductListFragment.notifyFilterSelectionChanged(this, isBrandSelected);
    }
}
