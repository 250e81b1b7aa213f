package com.obvalin.model;

/**
 * One item of a checklist field and whether it is ticked.
 */
public class CustomFieldCheckListItem {
    /**
     * value has no setter; only the tick can be changed in place.
     */
    private String value;
    private boolean check;

    public String getValue() {
        return value;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}
