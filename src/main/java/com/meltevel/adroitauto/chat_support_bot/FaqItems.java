/*
 * Gson model pairing a "lang" value with its list of "que_ans" items; both are read only through
 * their getters.
 */
package com.meltevel.adroitauto.chat_support_bot;

import com.google.gson.annotations.SerializedName;

import java.util.List;

class FaqItems {
    @SerializedName("lang")
    private String lang;

    @SerializedName("que_ans")
    private List<QueAnsItem> queAns;

    public List<QueAnsItem> getQueAns() {
        return queAns;
    }

    public String getLang() {
        return lang;
    }
}
