/*
 * One option of a drop-down field; its value has no setter.
 */
package com.obvalin.model;

public class CustomFieldDropDownItem {
    private String value;

    public String getValue() {
        return value;
    }
}
