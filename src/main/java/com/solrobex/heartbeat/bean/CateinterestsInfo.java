/*
 * Plain data holder for one interest category, with its id, name, url and the list of
 * CateitemsInfo items under it, exposed through getters and setters with no logic of its own.
 */
package com.solrobex.heartbeat.bean;

import java.util.List;

public class CateinterestsInfo {

    private String cateid;

    private String url;

    /**
     * Stays null until setCateitems is called.
     */
    private List<CateitemsInfo> cateitems;

    private String catename;

    public String getCateid() {
        return cateid;
    }

    public void setCateid(String cateid) {
        this.cateid = cateid;
    }

    public List<CateitemsInfo> getCateitems() {
        return cateitems;
    }

    public void setCateitems(List<CateitemsInfo> cateitems) {
        this.cateitems = cateitems;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getCatename() {
        return catename;
    }

    public void setCatename(String catename) {
        this.catename = catename;
    }

}
