package com.obvalin.model;

import com.google.gson.reflect.TypeToken;
import com.obvalin.model.verifybarcode.Datum;

import java.util.List;

/**
 * Captures List<Datum> so that Gson can build a typed list; the CustomField reference passed in is
 * stored and never read here.
 */
class DatumListTypeToken extends TypeToken<List<Datum>> {
    final CustomField customField;
    DatumListTypeToken(CustomField field) {
        super();
        this.customField  = field;
    }
}
