/*
 * Pairs a parent item position with a list of child positions; the list starts empty, not null.
 */
package com.obvalin.model;

import java.util.ArrayList;

public class ConditionalPosition {
    private int parentItemPosition;
    private ArrayList<Integer> childPosList = new ArrayList<>();

    public int getParentItemPosition() {
        return parentItemPosition;
    }

    public void setParentItemPosition(int parentItemPosition) {
        this.parentItemPosition = parentItemPosition;
    }

    /**
     * Returns the live list, so a caller's additions change this object.
     */
    public ArrayList<Integer> getChildPosList() {
        return childPosList;
    }

    public void setChildPosList(ArrayList<Integer> childPosList) {
        this.childPosList = childPosList;
    }
}
