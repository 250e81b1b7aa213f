package com.obvalin.model;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * Subclassing TypeToken captures the generic type ArrayList<CustomFieldCheckListItem>, which Gson
 * otherwise loses to erasure.
 */
class CheckListItemsTypeToken extends TypeToken<ArrayList<CustomFieldCheckListItem>> {
    final CustomField customField;
    CheckListItemsTypeToken(CustomField field) {
        super();
        this.customField  = field;
    }
}
