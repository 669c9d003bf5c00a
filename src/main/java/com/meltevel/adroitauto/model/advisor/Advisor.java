package com.meltevel.adroitauto.model.advisor;

/**
 * Gson model of the advisor_signup_form reply cached for the sign-up screen.
 */
public class Advisor {
    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }
}
