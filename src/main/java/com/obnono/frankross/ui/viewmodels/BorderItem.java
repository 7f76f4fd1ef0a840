/*
 * Holds the height, side margins and colour of one border row, with view type 3 so BorderDelegate
 * draws it.
 */
package com.obnono.frankross.ui.viewmodels;

import com.obnono.frankross.R;
import com.obnono.frankross.ui.adapters.BaseListAdapter;

public class BorderItem implements BaseListAdapter.ListItem {

        public BorderItem(int height){
            // Field initializers run before this body, so this value replaces the default of 1.
            this.height = height;
        }

        public int marginStart = 0;
        public int marginEnd = 0;
        public int height = 1;
        public int colorRes = R.color.border_background_color;

        @Override
        public int getViewType() {
            return 3;
        }
}
