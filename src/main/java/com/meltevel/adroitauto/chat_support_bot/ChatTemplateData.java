package com.meltevel.adroitauto.chat_support_bot;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson model of one chat bot input ("chatbot_inputs"). An empty value means the answer comes from
 * the server; a subquery asks the user for text first; faq_items are answered locally.
 */
class ChatTemplateData {
    @SerializedName("id")
    private int id;
    @SerializedName("title")
    private String title;
    @SerializedName("value")
    private String value;
    @SerializedName("link")
    private String link;
    @SerializedName("sub_action")
    private String sub_action;
    @SerializedName("subquery")
    private Subquery subquery;
    @SerializedName("faq_items")
    private List<FaqItems> faqItems;

    public ChatTemplateData(String value, int id, String title, String link, String sub_action) {
        this.value = value;
        this.id = id;
        this.title = title;
        this.link = link;
        this.sub_action = sub_action;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getValue() {
        return value;
    }

    public String getLink() {
        return link;
    }

    public String getSub_action() {
        return sub_action;
    }

    public Subquery getSubquery() {
        return subquery;
    }

    public List<FaqItems> getFaqItems() {
        return faqItems;
    }
}
