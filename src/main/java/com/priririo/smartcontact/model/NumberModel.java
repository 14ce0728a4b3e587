/*
 * Holds one phone number of a contact, with its int type, the number text and its Operator, and
 * lets it pass through an Android Parcel. The Parcel constructor reads the fields in the same
 * order that writeToParcel writes them: type, then number, then operator.
 */
package com.priririo.smartcontact.model;

import android.os.Parcel;
import android.os.Parcelable;

public class NumberModel implements Parcelable {

    private int type;
    private String number;
    private Operator operator;

    public NumberModel() {
    }

    /**
     * The reads must match the write order in writeToParcel, or the fields get the wrong values.
     * The operator is read back with Operator's class loader.
     */
    protected NumberModel(Parcel in) {
        type = in.readInt();
        number = in.readString();
        operator = in.readParcelable(Operator.class.getClassLoader());
    }

    public static final Creator<NumberModel> CREATOR = new Creator<NumberModel>() {
        @Override
        public NumberModel createFromParcel(Parcel in) {
            return new NumberModel(in);
        }

        @Override
        public NumberModel[] newArray(int size) {
            return new NumberModel[size];
        }
    };

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public Operator getOperator() {
        return operator;
    }

    public void setOperator(Operator operator) {
        this.operator = operator;
    }

    @Override
    public int describeContents() {
        // Zero means the parcel holds no special objects such as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeString(number);
        dest.writeParcelable(operator, flags);
    }
}
