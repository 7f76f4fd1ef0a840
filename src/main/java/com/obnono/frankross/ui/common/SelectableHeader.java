/*
 * Mutable pair of a header text, empty by default, and a selected flag, false by default.
 */
package com.obnono.frankross.ui.common;

public class SelectableHeader {
    private String header = "";
    private boolean selected = false;

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean isSelected) {
        this.selected = isSelected;
    }
}
