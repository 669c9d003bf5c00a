package com.meltevel.adroitauto.chat_support_bot;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of one FAQ entry: question and answer.
 */
class QueAnsItem {
    @SerializedName("que")
    private String que;
    @SerializedName("ans")
    private String ans;

    public String getQue() {
        return que;
    }

    public String getAns() {
        return ans;
    }
}
