package com.obvalin.listener;

import com.obvalin.model.Task;

/**
 * What a task screen offers its custom field views.
 */
public interface CustomViewListener {

    Task getCurrentTask();

    void setCustomFieldPosition(int position);

    /**
     * Locates a field nested in a conditional field: the parent field, its child value, then the
     * item.
     */
    void setConditionalItemPosition(int parentItemPosition, int childItemPosition, int itemPosition);

    void setBarcodeRequestCode(int requestCode);

    void scanBarcodePopup(String title);

    void onTaskDeleted(String message);

    void stopPlayer();
}
