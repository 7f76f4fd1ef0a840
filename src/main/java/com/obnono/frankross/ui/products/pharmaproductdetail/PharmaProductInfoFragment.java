/*
 * Shows one header and its text, both from the fragment arguments, on a plain text page, and
 * configures the toolbar with a back icon and no menu. Back pops this page instead of closing the
 * activity, so the user returns to the product detail tabs.
 */
package com.obnono.frankross.ui.products.pharmaproductdetail;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obnono.frankross.R;
import com.obnono.frankross.ui.common.BaseFragment;
import com.obnono.frankross.ui.common.ToolbarConfig;

/**
 * Text page of one medicine topic (active ingredients, or a "more info" heading) under the pharma
 * product detail; Back returns to the tabs.
 */
public class PharmaProductInfoFragment extends BaseFragment implements ToolbarConfig {

    /**
     * Start as empty strings, so the views never get null even before onCreate reads the
     * arguments.
     */
    private String header = "";
    private String text = "";

    public static PharmaProductInfoFragment newInstance(String header, String text) {
        PharmaProductInfoFragment fragment = new PharmaProductInfoFragment();
        Bundle args = new Bundle();
        args.putString("header", header);
        args.putString("text", text);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing argument becomes an empty string, so the page then shows blank text.
        header = getArguments().getString("header", "");
        text = getArguments().getString("text", "");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_pharma_product_detail2, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((TextView) view.findViewById(R.id.pharma_product_detail2_header_tv)).setText(header);
        ((TextView) view.findViewById(R.id.pharma_product_detail2_text_tv)).setText(text);
        // This fragment's icon, title and menu replace those of the previous page while it is
        // shown.
        toolbarListener.setToolbarConfig(this);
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
                // Goes back through the base fragment rather than finishing the activity, so the
                // product detail stays open.
                navigateBack();
            }
        };
    }

    @Override
    public String getTitle() {
        return getString(R.string.product_detail);
    }

    @Override
    public int getMenuResource() {
        // 0 means no menu, matching the null click listener below.
        return 0;
    }

    @Override
    public Toolbar.OnMenuItemClickListener getMenuItemClickListener() {
        return null;
    }
}
