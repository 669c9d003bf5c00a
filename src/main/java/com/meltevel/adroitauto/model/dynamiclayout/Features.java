/*
 * Holds one dynamic-layout element that Gson fills from JSON, with a getter and setter for every
 * field and no other logic. The JSON key element_type lands in field_type. The element can also
 * carry a list of attached Images, an integer parent id and a list of integer child ids.
 */
package com.meltevel.adroitauto.model.dynamiclayout;

import com.meltevel.adroitauto.model.imagedata.Images;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Features {
    /**
     * The list starts empty and parent_id starts at 0. Gson keeps these initializers when a key is
     * missing, because the class has an implicit no-arg constructor.
     */
    private ArrayList<Images> images = new ArrayList<>();
    private ArrayList<Integer> child_ids = new ArrayList<>();
    private int parent_id = 0;
    private int id;
    /**
     * Gson reads and writes this field under the key element_type. Images stores the same key
     * under a field of that name.
     */
    @SerializedName("element_type")
    private String field_type;
    private Validation_rules validation_rules = null;
    private String name;
    private String field_value;
    private String alias_name;
    private String alias_id;
    /**
     * value starts as an empty string, but name, field_value and the alias fields start as null.
     */
    private String value = "";

    public ArrayList<Images> getImages() {
        return images;
    }

    public void setImages(ArrayList<Images> images) {
        this.images = images;
    }

    public ArrayList<Integer> getChild_ids() {
        return child_ids;
    }

    public void setChild_ids(ArrayList<Integer> child_ids) {
        this.child_ids = child_ids;
    }

    public int getParent_id() {
        return parent_id;
    }

    public void setParent_id(int parent_id) {
        this.parent_id = parent_id;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getField_type() {
        return field_type;
    }

    public void setField_type(String field_type) {
        this.field_type = field_type;
    }

    public Validation_rules getValidation_rules() {
        return validation_rules;
    }

    public void setValidation_rules(Validation_rules validation_rules) {
        this.validation_rules = validation_rules;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getField_value() {
        return field_value;
    }

    public void setField_value(String field_value) {
        this.field_value = field_value;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getAlias_name() {
        return alias_name;
    }

    public void setAlias_name(String alias_name) {
        this.alias_name = alias_name;
    }

    public String getAlias_id() {
        return alias_id;
    }

    public void setAlias_id(String alias_id) {
        this.alias_id = alias_id;
    }

    @Override
    public String toString() {
        // Prints only id, field_type, value, validation_rules, name and field_value; the images,
        // the parent and child ids, and the alias fields are left out.
        return "ClassPojo [id = " + id + ", field_type = " + field_type + ", value = " + value + ", validation_rules = " + validation_rules + ", name = " + name + ", field_value = " + field_value + "]";
    }
}
