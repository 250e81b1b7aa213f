package com.obvalin.model;

import java.util.ArrayList;

/**
 * A value of a conditional field, with the fields that show when it is chosen.
 */
public class ChildItem {
    private String value;
    /**
     * Null when the JSON gives no items for this value.
     */
    private ArrayList<CustomField> items;

    public String getValue() {
        return value;
    }

    public ArrayList<CustomField> getItems() {
        return items;
    }
}
