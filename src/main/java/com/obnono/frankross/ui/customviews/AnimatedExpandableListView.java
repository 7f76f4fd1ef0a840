/*
 * Fades in the rows of a group opened through animateExpandGroup. The list records the group in
 * its adapter's animatingGroup. The adapter's final getChildView then starts a fade on each row of
 * that group as it is built, and clears the mark once the group's last row is drawn, so later
 * redraws stay still.
 */
package com.obnono.frankross.ui.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * An ExpandableListView whose groups, opened through animateExpandGroup, fade their rows in.
 * Its adapter must extend {@link AnimatedExpandableAdapter}.
 */
public class AnimatedExpandableListView extends ExpandableListView {
    private static final long ANIMATION_DURATION = 300;

    private AnimatedExpandableAdapter adapter;

    public AnimatedExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(ExpandableListAdapter adapter) {
        super.setAdapter(adapter);
        // The cast throws ClassCastException for any adapter that does not extend
        // AnimatedExpandableAdapter; animateExpandGroup and animateCollapseGroup use this field,
        // so setAdapter must come first.
        this.adapter = (AnimatedExpandableAdapter) adapter;
    }

    public boolean animateExpandGroup(int groupPosition) {
        // The mark is set before expandGroup so that the rows built during the expansion see it.
        adapter.animatingGroup = groupPosition;
        return expandGroup(groupPosition);
    }

    public boolean animateCollapseGroup(int groupPosition) {
        // Clearing the mark means only expansions fade; a collapse also cancels a fade still
        // pending for any group.
        adapter.animatingGroup = -1;
        return collapseGroup(groupPosition);
    }

    /**
     * Subclasses give their rows through getActualChildView and getActualChildrenCount.
     */
    public static abstract class AnimatedExpandableAdapter extends BaseExpandableListAdapter {
        /**
         * The group whose rows fade in when next drawn; -1 for none.
         */
        private int animatingGroup = -1;

        public abstract View getActualChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent);

        public abstract int getActualChildrenCount(int groupPosition);

        @Override
        public final View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            View childView = getActualChildView(groupPosition, childPosition, isLastChild, convertView, parent);
            // Rows of other groups are returned as built. Example: with animatingGroup 2 and three
            // rows, rows 0, 1 and 2 each fade from alpha 0 to 1 over 300 ms, and row 2, the last,
            // resets the mark to -1.
            if (groupPosition == animatingGroup) {
                Animation fadeIn = new AlphaAnimation(0f, 1f);
                fadeIn.setDuration(ANIMATION_DURATION);
                childView.startAnimation(fadeIn);
                if (isLastChild) {
                    animatingGroup = -1;
                }
            }
            return childView;
        }

        @Override
        public final int getChildrenCount(int groupPosition) {
            return getActualChildrenCount(groupPosition);
        }
    }
}
