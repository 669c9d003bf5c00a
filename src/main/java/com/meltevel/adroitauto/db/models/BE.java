package com.meltevel.adroitauto.db.models;

/**
 * A BE node of the branch users answer, parsed by Gson. A new BE stands for a missing node, so
 * every value starts as "".
 */
public class BE {
    private String id = "";
    private String name = "";
    private String mobile = "";
    private String be_active = "";

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getMobile() {
        return mobile;
    }

    public String getBe_active() {
        return be_active;
    }
}
