package com.meltevel.adroitauto.db.models;

/**
 * An RO, BO or BM node of the branch users answer, parsed by Gson. A new BM stands for a missing
 * node, so every value starts as "".
 */
public class BM {
    private String id = "";
    private String name = "";
    private String mobile = "";
    private String bm_active = "";

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getMobile() {
        return mobile;
    }

    public String getBm_active() {
        return bm_active;
    }
}
