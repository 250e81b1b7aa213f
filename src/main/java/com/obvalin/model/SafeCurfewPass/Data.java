/*
 * Gson model mapping the curfew_pass_url and curfew_pass_html JSON keys to fields; only the HTML
 * has a getter.
 */
package com.obvalin.model.SafeCurfewPass;

import com.google.gson.annotations.SerializedName;

public class Data {

    @SerializedName("curfew_pass_url")
    private String curfewPassUrl;

    @SerializedName("curfew_pass_html")
    private String curfewPassHtml;

    public String getCurfewPassHtml() {
        return curfewPassHtml;
    }

}
