/*
 * Gson model for a follow-up query. sendMessage uses getParam as an extra request key carrying the
 * user's query, while title and max_request_count are read from JSON, and the count can also be
 * set.
 */
package com.meltevel.adroitauto.chat_support_bot;

import com.google.gson.annotations.SerializedName;

class Subquery {
    @SerializedName("param")
    private String param;
    @SerializedName("title")
    private String title;
    @SerializedName("max_request_count")
    private int max_request_count;


    public String getParam() {
        return param;
    }

    public String getTitle() {
        return title;
    }

    public int getMaxRequestCount() {
        return max_request_count;
    }

    public void setMaxRequestCount(int max_request_count) {
        this.max_request_count = max_request_count;
    }
}
