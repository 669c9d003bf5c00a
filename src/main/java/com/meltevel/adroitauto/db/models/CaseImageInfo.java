package com.meltevel.adroitauto.db.models;

/**
 * One image slot of a case that offline photos can be linked to, parsed by Gson from the
 * "caseimageinfo" extra. The image-type dropdown shows its name.
 */
public class CaseImageInfo {
    private String id = "";
    private String feature_group_id = "";
    private String name = "";
    private String type = "";
    private int mandatory;

    public String getId() {
        return id;
    }

    public String getFeature_group_id() {
        return feature_group_id;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public int getMandatory() {
        return mandatory;
    }

    @Override
    public String toString() {
        return name;
    }
}
