/*
 * Room entity holding one term in several languages, with one text column per language plus a type
 * column. Only the English text is normalised: it is lower-cased both when set and when read, so
 * lookups by it should use lower-case input.
 */
package com.meltevel.adroitauto.db.models;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "table_multi_language")
public class MultiLanguage {

    @PrimaryKey(autoGenerate = true)
    private int rowid = 0;

    /**
     * Starts null. Until setEnglish runs, getEnglish throws NullPointerException because it calls
     * toLowerCase on the field.
     */
    @ColumnInfo(name = "english")
    private String english;

    /**
     * Only Telugu defaults to "", so an unset Telugu reads as empty while the other language
     * columns read as null.
     */
    @ColumnInfo(name = "telugu")
    private String telugu = "";

    @ColumnInfo(name = "hindi")
    private String hindi;

    @ColumnInfo(name = "tamil")
    private String tamil;

    @ColumnInfo(name = "malayalam")
    private String malayalam;

    @ColumnInfo(name = "kannada")
    private String kannada;

    @ColumnInfo(name = "bengali")
    private String bengali;

    @ColumnInfo(name = "type")
    private String type;

    /**
     * Lower-cases on every read as well as on write. toLowerCase() with no argument follows the
     * default locale, so the same input can lower-case differently on devices set to different
     * languages.
     */
    public String getEnglish() {
        return english.toLowerCase();
    }

    /**
     * A null argument throws NullPointerException. Room also fills the field through this setter
     * when loading a row, so the stored column must hold text.
     */
    public void setEnglish(String english) { this.english = english.toLowerCase(); }

    public String getTelugu() {
        return telugu;
    }

    public void setTelugu(String telugu) {
        this.telugu = telugu;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getRowid() {
        return rowid;
    }

    public void setRowid(int rowid) {
        this.rowid = rowid;
    }

/**
 * @return the tamil
 **/
    public String getTamil() {
        return tamil;
    }

    /**
     * @param tamil the tamil to set
     */
    public void setTamil(String tamil) {
        this.tamil = tamil;
    }

    /**
     * @return the malayalam
     **/
    public String getMalayalam() {
        return malayalam;
    }

    /**
     * @param malayalam the malayalam to set
     */
    public void setMalayalam(String malayalam) {
        this.malayalam = malayalam;
    }

    /**
     * @return the hindi
     **/
    public String getHindi() {
        return hindi;
    }

    /**
     * @param hindi the hindi to set
     */
    public void setHindi(String hindi) {
        this.hindi = hindi;
    }

    /**
     * @return the bengali
     **/
    public String getBengali() {
        return bengali;
    }

    /**
     * @param bengali the bengali to set
     */
    public void setBengali(String bengali) {
        this.bengali = bengali;
    }

    /**
     * @return the kannada
     **/
    public String getKannada() {
        return kannada;
    }

    /**
     * @param kannada the kannada to set
     */
    public void setKannada(String kannada) {
        this.kannada = kannada;
    }
}
