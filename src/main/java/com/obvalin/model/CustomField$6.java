package com.obvalin.model;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * Captures the same ArrayList<CustomFieldCheckListItem> type as CheckListItemsTypeToken; it also
 * keeps a reference to the owning CustomField.
 */
class CheckListItemsAltTypeToken extends TypeToken<ArrayList<CustomFieldCheckListItem>> {
    final CustomField customField;
    CheckListItemsAltTypeToken(CustomField field) {
        super();
        this.customField  = field;

    }
}
