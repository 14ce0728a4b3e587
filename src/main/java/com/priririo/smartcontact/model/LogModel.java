/*
 * Carries one row of the call-log screen: the caller's name and number, the call type, the call
 * time, the duration, a picture URI and the Operator matched to the number. It is a plain mutable
 * bean, with no parceling or JSON form, filled through setters and read through getters. The
 * duration is kept as text, so any formatting has to happen before setDuration is called.
 */
package com.priririo.smartcontact.model;

import java.util.Date;

/**
 * One call-log entry. Its type is the call log's (1 incoming, 2 outgoing, 3 missed); -1 marks an ad row.
 */
public class LogModel {

    private String name;
    private String number;
    private int type;
    /**
     * The Date is stored as given, so a caller that later changes that Date also changes this
     * entry.
     */
    private Date date;
    private String duration;
    private String pictureUri;
    private Operator operator;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getPictureUri() {
        return pictureUri;
    }

    public void setPictureUri(String pictureUri) {
        this.pictureUri = pictureUri;
    }

    public Operator getOperator() {
        return operator;
    }

    public void setOperator(Operator operator) {
        this.operator = operator;
    }
}
