/*
 * Models one custom field of a task as Gson maps it from JSON: field names match the snake_case
 * keys, and child_items maps onto childItemList. The fleet's entry is kept in fleet_data beside
 * the field's own data, and hasValue prefers it when deciding whether the field is filled.
 * Parcelling writes the whole object as one JSON string and CREATOR parses it back, so the parcel
 * form follows the Gson mapping; the transient view-side listener is left out of both.
 */
package com.obvalin.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.obvalin.appdata.Constants;
import com.obvalin.model.verifybarcode.Datum;
import com.obvalin.utility.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * One custom field of a task: its label (with the parent field and child value for a conditional
 * field), data type, the data that the fleet filled in, and the drop-down options or conditional
 * child items. Parcelled as its JSON.
 */
public class CustomField implements Parcelable {
    /**
     * Reads back exactly the one string that writeToParcel wrote, so a field added to the class
     * travels with it through the Gson mapping.
     */
    public static final Creator<CustomField> CREATOR = new Creator<CustomField>() {
        @Override
        public CustomField createFromParcel(Parcel in) {
            return new Gson().fromJson(in.readString(), CustomField.class);
        }

        @Override
        public CustomField[] newArray(int size) {
            return new CustomField[size];
        }
    };
    public static final String CHECKLIST = "Checklist";
    public static final String DROPDOWN = "Dropdown";
    public static final String AUDIO = "Audio";
    /**
     * app_side: 0 the fleet only reads the field, 1 it fills it in.
     */
    private static final String READ_WRITE = "1";

    private String label;
    private String display_name;
    private String parent_label;
    private String child_label;
    private String data_type;
    private String data;
    private String fleet_data;
    private String app_side;
    /**
     * A value of 1 marks the field as mandatory; any other value, including the 0 left by a
     * missing key, means optional.
     */
    private int required;
    private String updated_value;
    private String updated_timestamp;
    private boolean needs_update;
    private boolean needs_sync;
    private ArrayList<CustomFieldDropDownItem> dropdown;
    @SerializedName("child_items")
    private ArrayList<ChildItem> childItemList;
    /**
     * transient keeps Gson from serialising the listener, so after parcelling or parsing it is
     * null until setListener is called again.
     */
    private transient Listener listener;

    /**
     * What a task screen's view of a custom field offers.
     */
    public interface Listener {
        View render(CustomField customField);

        View getItemView();

        Constants.ActionEvent getStatus();

        Object getView();

        void reflect(CustomField customField);
    }

    public String getLabel() {
        return label;
    }

    /**
     * The name the fleet sees: the display name, else the label with spaces for underscores.
     */
    public String getLabelName(Context context) {
        // With no display name, a label such as order_id gives "order id"; a null label gives an
        // empty string.
        return Utils.assign(display_name, label == null ? "" : label.replace('_', ' '));
    }

    public String getParentLabel() {
        return parent_label;
    }

    public String getChildLabel() {
        return child_label;
    }

    public String getData_type() {
        return data_type;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getFleet_data() {
        return fleet_data;
    }

    public void setFleet_data(String fleet_data) {
        this.fleet_data = fleet_data;
    }

    public boolean isReadWrite() {
        // Calling equals on the constant makes a null app_side count as read-only instead of
        // throwing.
        return READ_WRITE.equals(app_side);
    }

    public boolean isMandatory() {
        return required == 1;
    }

    public String getUpdatedValue() {
        return updated_value;
    }

    public void setUpdatedValue(String updatedValue) {
        this.updated_value = updatedValue;
    }

    public void setUpdatedTimestamp(String updatedTimestamp) {
        this.updated_timestamp = updatedTimestamp;
    }

    public boolean isNeedsUpdate() {
        return needs_update;
    }

    public void setNeedsUpdate(boolean needsUpdate) {
        this.needs_update = needsUpdate;
    }

    public void setNeedsSync(boolean needsSync) {
        this.needs_sync = needsSync;
    }

    public ArrayList<CustomFieldDropDownItem> getDropdown() {
        return dropdown;
    }

    public ArrayList<ChildItem> getChildItemList() {
        return childItemList;
    }

    public Listener getListener() {
        return listener;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Whether the fleet has given a value: for a checklist, a ticked item (the fleet's data first,
     * else the field's own); otherwise any text.
     */
    public boolean hasValue() {
        // CHECKLIST.equals also handles a null data_type, which then falls through to the text
        // check.
        if (CHECKLIST.equals(data_type)) {
            // Both sources are parsed as the same list type, and fleet_data is used only when it
            // has data; malformed JSON makes Gson throw.
            ArrayList<CustomFieldCheckListItem> items = Utils.hasData(fleet_data)
                    ? new Gson().fromJson(fleet_data, new CheckListItemsTypeToken(this).getType())
                    : new Gson().fromJson(data, new CheckListItemsAltTypeToken(this).getType());
            // Gson returns null for empty input, hence the guard; an empty list, or one where
            // nothing is ticked, counts as no value.
            if (items != null) {
                for (CustomFieldCheckListItem item : items) {
                    if (item.isCheck()) return true;
                }
            }
            return false;
        }
        // For other types the fleet's text is used before the field's: fleet_data null with data
        // "yes" gives true, and both empty gives false.
        return Utils.hasData(Utils.assign(fleet_data, data));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(new Gson().toJson(this));
    }

    /**
     * Subclassing TypeToken with a concrete type argument lets getType give Gson
     * ArrayList<CustomFieldCheckListItem>.
     */
    private static class CheckListItemsTypeToken extends TypeToken<ArrayList<CustomFieldCheckListItem>> {
        final CustomField customField;
        CheckListItemsTypeToken(CustomField field) {
            super();
            this.customField  = field;
        }
    }

    private static class CheckListItemsAltTypeToken extends TypeToken<ArrayList<CustomFieldCheckListItem>> {
        final CustomField customField;
        CheckListItemsAltTypeToken(CustomField field) {
            super();
            this.customField  = field;

        }
    }

    private static class DatumListTypeToken extends TypeToken<List<Datum>> {
        final CustomField customField;
        DatumListTypeToken(CustomField field) {
            super();
            this.customField  = field;
        }
    }
}
