/*
 * Shows a web page in a WebView and configures the host toolbar for it. newInstance puts url and
 * title in the arguments. onCreate reads them and hands this fragment to the host as its
 * ToolbarConfig, and onCreateView binds the views and loads the page when a network is available.
 * PageWebViewClient keeps followed links inside this WebView and drives the progress indicator.
 * tel: links go through a confirm dialog and, where needed, a CALL_PHONE request whose result uses
 * the number saved in selectedNumber. The title decides whether the search bar and search menu
 * appear.
 */
package com.obnono.frankross.ui.common;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.obnono.frankross.R;
import com.obnono.frankross.analytics.AnalyticsManager;
import com.obnono.frankross.ui.cart.CartActivity;
import com.obnono.frankross.ui.common.AlertDialogListeners.ClickListener;
import com.obnono.frankross.ui.common.AlertDialogListeners.NegativeClickListener;
import com.obnono.frankross.ui.search.SearchActivity;
import com.obnono.frankross.utils.AnalyticsUtils;
import com.obnono.frankross.utils.DialerIntents;
import com.obnono.frankross.utils.NetworkUtils;

import java.util.Map;

/**
 * Fragment that shows a web page under a toolbar with the given title
 */
public class WebViewFragment extends ErrorHandlingFragment implements View.OnClickListener, ToolbarConfig {
    private static final String TAG = WebViewFragment.class.getName();

    /**
     * Starts as the url argument and is replaced by each non-tel link the page follows.
     */
    private String currentUrl;

    private WebView webView;

    /**
     * Also compared against three string resources to pick the search bar, the menu and the back
     * handling. loadContent calls title.equals, so a null title throws there.
     */
    private String title;

    private LinearLayout searchBar;

    /**
     * The number a pending CALL_PHONE request dials once granted.
     */
    private String selectedNumber = "";

    public static WebViewFragment newInstance(String url, String title) {
        WebViewFragment fragment = new WebViewFragment();
        Bundle argumentsBundle = new Bundle();
        // These keys must match the ones onCreate reads back.
        argumentsBundle.putString("url", url);
        argumentsBundle.putString("title", title);
        fragment.setArguments(argumentsBundle);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_web_view, container, false);
        // Views are bound first because loadContent uses webView and searchBar.
        bindViews(view);
        loadContent();
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle bundle = getArguments();
        // Without arguments, currentUrl and title stay null.
        if (bundle != null) {
            currentUrl = bundle.getString("url");
            title = bundle.getString("title");
        }
        // toolbarListener is already set, because onAttach runs before onCreate.
        toolbarListener.setToolbarConfig(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The host must be a BaseActivity that also implements CartCountChangeNotifier, or
        // the cast throws. The listener added here is removed in onStop.
        eventManager.addCartCountListener((BaseActivity) getActivity());
        AnalyticsManager.getInstance().onStart(getActivity());
    }

    @Override
    public void onStop() {
        super.onStop();
        eventManager.removeCartCountListener((BaseActivity) getActivity());
        AnalyticsManager.getInstance().onStop(getActivity());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void loadContent() {
        // The bar is visible only when title matches promotion details, health articles or
        // emergency; getMenuResource uses the same test to pick the menu.
        searchBar.setVisibility(title.equals(getString(R.string.home_promotion_details)) || title.equals(getString(R.string.drawer_menu_health_articles))
                || title.equals(getString(R.string.drawer_menu_emergency)) ? View.VISIBLE : View.GONE);
        webView.requestFocus(View.FOCUS_DOWN);
        // Settings are applied before any loadUrl, so the first page already gets them.
        configureSettings();
        // When offline, no client is set and nothing loads; progress is hidden and an OK alert
        // with the network message is shown.
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            webView.setWebViewClient(new PageWebViewClient());
            // A null or empty URL loads nothing and shows no progress.
            if (!TextUtils.isEmpty(currentUrl)) {
                fragmentListener.showProgress();
                webView.loadUrl(currentUrl);
            }
        } else {
            fragmentListener.hideProgress();
            showAlertMessage(getString(R.string.please_check_your_network_connection));
        }
    }

    private void bindViews(final View view) {
        webView = (WebView) view.findViewById(R.id.web_view);
        searchBar = (LinearLayout) view.findViewById(R.id.search_result_search_linLay);
        // The fragment itself handles the tap, and onClick picks out the search bar by view id.
        searchBar.setOnClickListener(this);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void configureSettings() {
        // JavaScript and DOM storage are on for page scripts, while file, content, plugin and
        // file-URL access are turned off by the calls below.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setAllowFileAccess(false);
        disablePlugins();
        disableContentAccess();
        disableFileAccessFromFile();
        disableUniversalFileAccess();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void disableUniversalFileAccess() {
        // setAllowUniversalAccessFromFileURLs exists only from API 16, so older devices skip the
        // call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void disableFileAccessFromFile() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webView.getSettings().setAllowFileAccessFromFileURLs(false);
        }
    }

    private void disablePlugins() {
        webView.getSettings().setPluginState(WebSettings.PluginState.OFF);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void disableContentAccess() {
        // setAllowContentAccess exists from API 11; below that the call is skipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webView.getSettings().setAllowContentAccess(false);
        }
    }

    class PageWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Paired with onPageFinished, so every page load, including followed links, shows and
            // then hides progress.
            fragmentListener.showProgress();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.startsWith("tel:")) {
                // Drops the four-character "tel:" prefix: "tel:1800123" gives "1800123". The
                // number is confirmed in a dialog before dialling. It is not kept as the page.
                callCustomerCare(url.substring(4, url.length()));
            } else {
                // Other links are loaded in this same WebView and remembered as currentUrl.
                currentUrl = url;
                webView.loadUrl(currentUrl);
            }
            // Returning true tells the WebView that this method has handled the URL, so the
            // WebView does not load it again itself.
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            fragmentListener.hideProgress();
        }
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.search_result_search_linLay:
                // Tags the event with the page title under Search_Bar_Name before opening search.
                Map<String, String> searchBarClickData = AnalyticsUtils.buildClickData(title, "Search_Bar_Name");
                AnalyticsManager.getInstance().logEvent("Search_Bar_Tapped", searchBarClickData);
                openSearch();
                break;
            default:
                break;
        }
    }

    @Override
    public int getNavigationIcon() {
        return R.mipmap.back;
    }

    @Override
    public View.OnClickListener getNavigationClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // isAdded is checked before getString, which needs an attached fragment. Both
                // branches hide progress and end in the activity's onBackPressed, since
                // navigateBack makes that same call.
                if (isAdded() && title.equals(getString(R.string.home_promotion_details))) {
                    fragmentListener.hideProgress();
                    WebViewFragment.this.navigateBack();
                } else {
                    fragmentListener.hideProgress();
                    WebViewFragment.this.getActivity().onBackPressed();
                }
            }
        };
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public int getMenuResource() {
        // For example, the health articles title gets menu_search_result, and every title outside
        // the three gets menu_pharmacy.
        return (title.equals(getString(R.string.home_promotion_details)) || title.equals(getString(R.string.drawer_menu_health_articles))
                || title.equals(getString(R.string.drawer_menu_emergency)) ? R.menu.menu_search_result : R.menu.menu_pharmacy);
    }

    @Override
    public Toolbar.OnMenuItemClickListener getMenuItemClickListener() {
        return new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Only search and cart are handled, and the method returns false for every item.
                switch (item.getItemId()) {
                    case R.id.action_search:
                        openSearch();
                        break;

                    case R.id.action_cart:
                        openCart();
                        break;
                    default:
                        break;
                }
                return false;
            }
        };
    }

    private void callCustomerCare(final String customerCareNumber) {
        // The dialog shows the bare number as its message, with Call and Cancel buttons; Cancel
        // only closes it.
        fragmentListener.showAlertDialog(null, customerCareNumber, getString(R.string.call), getString(R.string.cancel), new ClickListener() {
            @Override
            public void onClick() {
                dialCustomerCare(customerCareNumber);
            }
        }, new NegativeClickListener() {
            @Override
            public void onClick() {
            }
        }, true);
    }

    private void dialCustomerCare(final String customerCareNumber) {
        // Saved even when dialling happens at once, so it holds the last number passed here.
        selectedNumber = customerCareNumber;
        // On M and above without the permission, this requests it with code 2, and the grant dials
        // selectedNumber. Below M the SDK test fails first and dialling goes ahead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !PermissionChecker.hasCallPhonePermission(getActivity())) {
            requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, 2);
        } else {
            try {
                // The number is trimmed before it goes into the dial intent; an empty number
                // starts nothing and logs no Support_Call event.
                if (!TextUtils.isEmpty(customerCareNumber)) {
                    startActivity(DialerIntents.getDialIntent(customerCareNumber.trim()));
                    AnalyticsManager.getInstance().logEvent("Support_Call");
                }
            } catch (SecurityException exception) {
                // Call permission not available; the call is skipped
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 2 with a granted first result redials. A denial, or an empty result as
        // when the request is interrupted, leaves the call undone. On redial the permission check
        // passes this time.
        if (requestCode == 2 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            dialCustomerCare(selectedNumber);
        }
    }

    private void openSearch() {
        // Logs the tap, opens SearchActivity and sets the push_left_in and fade_out transition,
        // which overridePendingTransition must set right after startActivity.
        AnalyticsManager.getInstance().logEvent("Search_Icon_Tapped");
        startActivity(new Intent(getActivity(), SearchActivity.class));
        getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.fade_out);
    }

    private void openCart() {
        // Tags the cart event with the page title, then opens the cart with the same transition as
        // openSearch.
        Map<String, String> cartClickData = AnalyticsUtils.buildClickData(title, "Cart_Tapped_Screen_Name");
        AnalyticsManager.getInstance().logEvent("Cart_Tapped", cartClickData);
        startActivity(CartActivity.createIntent(getActivity(), "001"));
        getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.fade_out);
    }
}
