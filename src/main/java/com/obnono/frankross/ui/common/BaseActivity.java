/*
 * Sets up the shared layout in onCreate and ties drawer and cart count listening to onStart and
 * onStop. A fragment transition becomes an optional back stack pop followed by one add or replace
 * transaction. Each toolbar config replaces the title, navigation and menu and takes the cart icon
 * again. cartCount and cartIcon are shared: a count change and a new config both end in
 * showCartCount, which layers the stored count over the stored icon.
 */
package com.obnono.frankross.ui.common;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.obnono.frankross.R;
import com.obnono.frankross.api.request.ApiRequestManager;
import com.obnono.frankross.ui.common.AlertDialogListeners.ClickListener;
import com.obnono.frankross.ui.common.AlertDialogListeners.NegativeClickListener;
import com.obnono.frankross.ui.home.DrawerMenu;

/**
 * Hosts the fragments under a toolbar, beside the navigation drawer. Fragments reach it as their
 * FragmentInteractionListener and ToolbarInteractionListener: it runs their fragment transitions,
 * shows their progress and alerts and applies their toolbar config. As a cart count listener it
 * shows the number of cart lines on the toolbar's cart icon. The drawer holds the app's main
 * screens; a toolbar config without a navigation click listener opens it.
 */
public abstract class BaseActivity extends AppCompatActivity implements FragmentInteractionListener,
        ToolbarInteractionListener, ApiRequestManager.CartCountChangeNotifier {
    protected DrawerLayout drawerLayout;

    private Toolbar toolbar;

    /**
     * The drawer's list; drawerMenu fills its rows and handles their taps.
     */
    protected RecyclerView drawerList;

    protected DrawerMenu drawerMenu;

    /**
     * Created on the first showProgress and reused afterwards; it stays null until then.
     */
    private ProgressDialog progressDialog;

    /**
     * The last count from the notifier, kept so a toolbar config applied later can draw the badge
     * straight away.
     */
    private int cartCount;

    /**
     * The cart icon of the current menu without a badge, or null when the menu has no cart item.
     */
    private Drawable cartIcon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);
        drawerLayout = (DrawerLayout) findViewById(R.id.base_drawer_layout);
        toolbar = (Toolbar) findViewById(R.id.base_toolbar);
        drawerList = (RecyclerView) findViewById(R.id.base_drawer_list);
        // DrawerMenu needs the layout and list found above, and onStart uses drawerMenu, so these
        // steps must run in this order.
        drawerMenu = new DrawerMenu(this, drawerLayout, drawerList);
    }

    /**
     * The activity listens for the cart count while started (a logout's reset reaches it on any
     * screen) and gets the current one here.
     */
    @Override
    protected void onStart() {
        super.onStart();
        drawerMenu.start();
        // The listener is added before the notify so that the notify reaches this activity too.
        ApiRequestManager.getInstance(getApplicationContext()).addCartCountListener(this);
        ApiRequestManager.getInstance(getApplicationContext()).notifyCartCountChanged();
    }

    @Override
    protected void onStop() {
        drawerMenu.stop();
        // Mirrors onStart, so a stopped activity neither gets counts nor keeps its drawer started.
        ApiRequestManager.getInstance(getApplicationContext()).removeCartCountListener(this);
        super.onStop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the request and result codes reach the drawer menu; the result Intent is not passed
        // on.
        drawerMenu.onActivityResult(requestCode, resultCode);
    }

    @Override
    public void onBackPressed() {
        // Normal back handling runs only when drawerMenu.close() returns false.
        if (!drawerMenu.close()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // A progress dialog still showing would leak this activity's window.
        hideProgress();
        super.onDestroy();
    }

    public int getFragmentContainerId() {
        return R.id.base_fragment_container;
    }

    /**
     * ADD adds; the others replace what the container shows. ADD_TO_BACK_STACK_AND_REPLACE puts
     * the replace on the back stack, POP_BACK_STACK_AND_REPLACE first pops the top entry, and
     * CLEAR_BACK_STACK_AND_REPLACE / ClEAR_ALL_AND_REPLACE first pop the whole back stack.
     */
    @Override
    public void replaceFragment(int containerId, BaseFragment fragment, @Nullable String fragmentTag, int enterAnimationResourceId, int exitAnimationResourceId, BaseFragment.FragmentTransition transition) {
        final FragmentManager fragmentManager = getSupportFragmentManager();
        switch (transition) {
            case POP_BACK_STACK_AND_REPLACE:
                // popBackStack is queued like commit, so the pop runs before the transaction
                // below. Example: back stack [A, B] with transition POP_BACK_STACK_AND_REPLACE and
                // fragment C gives B's entry popped, then C replacing the container without a new
                // entry.
                fragmentManager.popBackStack();
                break;
            case CLEAR_BACK_STACK_AND_REPLACE:
            case ClEAR_ALL_AND_REPLACE:
                // A null name together with POP_BACK_STACK_INCLUSIVE pops every entry on the back
                // stack.
                fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                break;
            default:
                break;
        }
        final FragmentTransaction transaction = fragmentManager.beginTransaction()
                .setCustomAnimations(enterAnimationResourceId, exitAnimationResourceId);
        if (transition == BaseFragment.FragmentTransition.ADD) {
            transaction.add(containerId, fragment, fragmentTag);
        } else {
            transaction.replace(containerId, fragment, fragmentTag);
        }
        if (transition == BaseFragment.FragmentTransition.ADD_TO_BACK_STACK_AND_REPLACE) {
            // Only this transition records an entry, named by the fragment tag, so only it can be
            // undone by back.
            transaction.addToBackStack(fragmentTag);
        }
        transaction.commit();
    }

    public void removeFragment(Fragment fragment) {
        // The removal is not put on the back stack.
        getSupportFragmentManager().beginTransaction().remove(fragment).commit();
    }

    /**
     * A null title shows none. The negative button appears only when negativeText is not null.
     * Null listeners just close the dialog.
     */
    @Override
    public void showAlertDialog(String title, String message, String positiveText, String negativeText, final ClickListener positiveListener, final NegativeClickListener negativeListener, boolean isCancellable) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(isCancellable)
                .setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (positiveListener != null) {
                            positiveListener.onClick();
                        }
                    }
                });
        // setNegativeButton is only called here, so a null text leaves the dialog with just the
        // positive button.
        if (negativeText != null) {
            builder.setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (negativeListener != null) {
                        negativeListener.onClick();
                    }
                }
            });
        }
        builder.show();
    }

    /**
     * One spinner for the activity; showing it again while shown changes nothing. Back closes it,
     * a touch outside does not.
     */
    @Override
    public void showProgress() {
        // Creating the dialog once keeps a single spinner per activity.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setCanceledOnTouchOutside(false);
        }
        // This check is what makes a repeated call do nothing while the spinner is shown.
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    @Override
    public void hideProgress() {
        // isProgressShowing also covers the case where showProgress never ran and the dialog is
        // still null.
        if (isProgressShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public boolean isProgressShowing() {
        return progressDialog != null && progressDialog.isShowing();
    }

    public void hideKeyboard() {
        View view = getCurrentFocus();
        if (view == null) {
            // With nothing focused, the decor view still gives a window token to hide the keyboard
            // from.
            view = getWindow().getDecorView();
        }
        final InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Navigation icon 0 shows none. The menu is cleared before the config's menu is inflated.
     */
    @Override
    public void setToolbarConfig(ToolbarConfig toolbarConfig) {
        toolbar.setTitle(toolbarConfig.getTitle());
        if (toolbarConfig.getNavigationIcon() != 0) {
            toolbar.setNavigationIcon(toolbarConfig.getNavigationIcon());
        } else {
            // Clearing it stops the previous screen's icon from staying on the toolbar.
            toolbar.setNavigationIcon(null);
        }
        // A config without its own listener gets one that opens the drawer.
        toolbar.setNavigationOnClickListener(toolbarConfig.getNavigationClickListener() != null ? toolbarConfig.getNavigationClickListener()
                : new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        drawerMenu.open();
                    }
                });
        // inflateMenu adds to the current items, so without this clear the previous screen's
        // actions would stay.
        toolbar.getMenu().clear();
        if (toolbarConfig.getMenuResource() != 0) {
            toolbar.inflateMenu(toolbarConfig.getMenuResource());
        }
        // A null listener here replaces the previous screen's listener, so old menu callbacks
        // never fire.
        toolbar.setOnMenuItemClickListener(toolbarConfig.getMenuItemClickListener());
        final MenuItem cartItem = toolbar.getMenu().findItem(R.id.action_cart);
        // The icon is read right after the menu is inflated, so it is the menu resource's own
        // icon. showCartCount always layers on this icon, so badges never stack up.
        cartIcon = cartItem != null ? cartItem.getIcon() : null;
        showCartCount();
    }

    @Override
    public void onCartCountChanged(int cartCount) {
        this.cartCount = cartCount;
        // Count changes can come at any time; showCartCount returns early when the current menu
        // has no cart item.
        showCartCount();
    }

    /**
     * Puts the cart count on the cart icon; a count of 0 shows the plain icon.
     */
    private void showCartCount() {
        // The item is looked up again because setToolbarConfig may have replaced the menu since
        // the last call.
        final MenuItem cartItem = toolbar.getMenu().findItem(R.id.action_cart);
        if (cartItem == null || cartIcon == null) {
            return;
        }
        // Both layers get the item's bounds, so the badge lands in the icon's top right corner.
        // Example: count 3 gives a LayerDrawable of icon plus badge "3", while count 0 puts the
        // plain icon back.
        cartItem.setIcon(cartCount > 0 ? new LayerDrawable(new Drawable[]{cartIcon, new CartBadgeDrawable(this, cartCount)}) : cartIcon);
    }

    /**
     * A filled circle with the count in its middle, drawn in the top right corner of its bounds.
     */
    private static class CartBadgeDrawable extends Drawable {
        private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        private final String count;

        CartBadgeDrawable(Context context, int count) {
            this.count = String.valueOf(count);
            circlePaint.setColor(ContextCompat.getColor(context, R.color.colorAccent));
            textPaint.setColor(ContextCompat.getColor(context, R.color.white));
            textPaint.setTextAlign(Paint.Align.CENTER);
            textPaint.setFakeBoldText(true);
        }

        @Override
        public void draw(Canvas canvas) {
            final Rect bounds = getBounds();
            // Example: 24 by 24 bounds give a radius of 7.2, with the centre 7.2 in from the right
            // edge and 7.2 down from the top.
            final float radius = Math.min(bounds.width(), bounds.height()) * 0.3f;
            final float centreX = bounds.right - radius;
            final float centreY = bounds.top + radius;
            canvas.drawCircle(centreX, centreY, radius, circlePaint);
            // One digit gets 1.4 times the radius and longer counts 1.1 times so that they fit.
            // Example: radius 7.2 gives text size 10.08 for "3" and 7.92 for "12".
            textPaint.setTextSize(radius * (count.length() > 1 ? 1.1f : 1.4f));
            // ascent is negative, so subtracting half of descent plus ascent moves the baseline
            // down and centres the glyphs vertically on the circle's middle.
            canvas.drawText(count, centreX, centreY - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
        }

        @Override
        public void setAlpha(int alpha) {
            // Both paints take the alpha, so the circle and its number fade together.
            circlePaint.setAlpha(alpha);
            textPaint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            circlePaint.setColorFilter(colorFilter);
            textPaint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            // Outside the circle the badge is transparent, so it is reported as translucent.
            return PixelFormat.TRANSLUCENT;
        }
    }
}
