/*
 * Holds one title in seven languages, each read by Gson from its own JSON key.
 */
package com.meltevel.adroitauto.model;

import com.google.gson.annotations.SerializedName;

public class TutorialTitle {
    /**
     * Any language key absent from the JSON leaves its field null, and nothing here falls back to
     * another language.
     */
    @SerializedName("tamil")
    private String tamil;
    @SerializedName("malayalam")
    private String malayalam;
    @SerializedName("english")
    private String english;
    @SerializedName("hindi")
    private String hindi;
    @SerializedName("bengali")
    private String bengali;
    @SerializedName("kannada")
    private String kannada;
    @SerializedName("telugu")
    private String telugu;

    public String getTamil() {
        return tamil;
    }

    public String getMalayalam() {
        return malayalam;
    }

    public String getEnglish() {
        return english;
    }

    public String getHindi() {
        return hindi;
    }

    public String getBengali() {
        return bengali;
    }

    public String getKannada() {
        return kannada;
    }

    public String getTelugu() {
        return telugu;
    }
}
