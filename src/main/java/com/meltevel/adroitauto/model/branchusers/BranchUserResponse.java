/*
 * Top-level response for the branch-user tree, with status, details, a next-page value, popup
 * texts and the tree itself under list.
 */
package com.meltevel.adroitauto.model.branchusers;

public class BranchUserResponse {
    private String details;

    /**
     * This List is the package's own wrapper class, not java.util.List, and it holds the HO
     * entries.
     */
    private List list;

    private String next_page;

    /**
     * Boxed Integer, so it stays null when not set, and unboxing it into an int then throws.
     */
    private Integer status;

    /**
     * Popup texts default to empty strings, so they are not null unless set to null.
     */
    private String popup_header="";

    private String popup_description="";

    public String getPopup_header() {
        return popup_header;
    }

    public void setPopup_header(String popup_header) {
        this.popup_header = popup_header;
    }

    public String getPopup_description() {
        return popup_description;
    }

    public void setPopup_description(String popup_description) {
        this.popup_description = popup_description;
    }

    public Integer getStatus ()
    {
        return status;
    }

    public void setStatus (Integer status)
    {
        this.status = status;
    }

    public String getDetails ()
    {
        return details;
    }

    public void setDetails (String details)
    {
        this.details = details;
    }

    public String getNext_page ()
    {
        return next_page;
    }

    public void setNext_page (String next_page)
    {
        this.next_page = next_page;
    }

    public List getList ()
    {
        return list;
    }

    public void setList (List list)
    {
        this.list = list;
    }



}
