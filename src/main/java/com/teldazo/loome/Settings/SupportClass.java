/*
 * Holds one support entry as plain mutable fields: a user, name, image, info text, message texts
 * and a date. Each field is read and written through its own getter and setter, with no checks on
 * the values.
 */
package com.teldazo.loome.Settings;

import java.util.Date;

public class SupportClass {
    String support_user, support_name, support_image, support_info, support_texts;
    Date support_date;

    /**
     * Leaves all six fields null, so any caller using it must fill each value afterwards through
     * the setters.
     */
    public SupportClass() {
    }

    /**
     * Stores each argument as given, including the Date reference itself, so later changes to that
     * Date object show through getSupport_date.
     */
    public SupportClass(String support_user, String support_name, String support_image, String support_info, String support_texts, Date support_date) {
        this.support_user = support_user;
        this.support_name = support_name;
        this.support_image = support_image;
        this.support_info = support_info;
        this.support_texts = support_texts;
        this.support_date = support_date;
    }

    public String getSupport_user() {
        return support_user;
    }

    public void setSupport_user(String support_user) {
        this.support_user = support_user;
    }

    public String getSupport_name() {
        return support_name;
    }

    public void setSupport_name(String support_name) {
        this.support_name = support_name;
    }

    public String getSupport_image() {
        return support_image;
    }

    public void setSupport_image(String support_image) {
        this.support_image = support_image;
    }

    public String getSupport_info() {
        return support_info;
    }

    public void setSupport_info(String support_info) {
        this.support_info = support_info;
    }

    public String getSupport_texts() {
        return support_texts;
    }

    public void setSupport_texts(String support_texts) {
        this.support_texts = support_texts;
    }

    public Date getSupport_date() {
        return support_date;
    }

    public void setSupport_date(Date support_date) {
        this.support_date = support_date;
    }
}
