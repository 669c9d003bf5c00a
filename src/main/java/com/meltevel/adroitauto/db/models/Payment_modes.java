package com.meltevel.adroitauto.db.models;

/**
 * One payment mode ({"id": int, "name": text}) of the branch users' *_payment_modes JSON.
 */
public class Payment_modes {
    private int id;
    private String name = "";

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
