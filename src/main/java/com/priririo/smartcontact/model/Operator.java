/*
 * Describes a mobile operator with three strings and can be written into and read from a Parcel.
 * Only the logo has a getter here, while code and name exist just for the parcel round trip.
 */
package com.priririo.smartcontact.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A mobile operator: its code, its display name and the name of its logo drawable.
 */
public class Operator implements Parcelable {

    private String code;
    private String name;
    private String logo;

    /**
     * Stores the values as passed, with no null checks.
     */
    public Operator(String code, String name, String logo) {
        this.code = code;
        this.name = name;
        this.logo = logo;
    }

    /**
     * Reads code, name and logo in the order writeToParcel writes them; changing one side alone
     * would swap the fields.
     */
    protected Operator(Parcel in) {
        code = in.readString();
        name = in.readString();
        logo = in.readString();
    }

    public static final Creator<Operator> CREATOR = new Creator<Operator>() {
        @Override
        public Operator createFromParcel(Parcel in) {
            return new Operator(in);
        }

        @Override
        public Operator[] newArray(int size) {
            return new Operator[size];
        }
    };

    /**
     * The contact data holds logos such as "cellcard", "metfone" and "smart", as text names rather
     * than resource ids.
     */
    public String getLogo() {
        return logo;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(code);
        dest.writeString(name);
        dest.writeString(logo);
    }
}
