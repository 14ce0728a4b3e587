/*
 * Holds one contact in two transfer forms: JSON for the stored contact list and a Parcel for the
 * extra that opens the detail screen. Gson maps JSON by field name, so renaming a field makes
 * contacts already stored read back with that field empty. writeToParcel and the Parcel
 * constructor must handle the same fields in the same order, and the numbers travel as a typed
 * list of NumberModel.
 */
package com.priririo.smartcontact.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * One contact, stored as JSON by the contact sync. Type 0 is a contact row, type 1 an ad row.
 */
public class ContactModel implements Parcelable {

    /**
     * Set through setId or restored from a parcel, but nothing in this class reads it back out.
     */
    private String id;
    private String name;
    private String imageUri;
    private int type;
    private List<NumberModel> phoneNumber;

    /**
     * The no-argument constructor lets Gson and other callers create an empty model and fill it
     * with the setters.
     */
    public ContactModel() {
    }

    protected ContactModel(Parcel in) {
        id = in.readString();
        name = in.readString();
        imageUri = in.readString();
        type = in.readInt();
        // createTypedArrayList is the counterpart of writeTypedList below, and a null list written
        // there comes back as null.
        phoneNumber = in.createTypedArrayList(NumberModel.CREATOR);
    }

    /**
     * Parcelable needs a public static final field named CREATOR to rebuild instances, including
     * inside typed arrays.
     */
    public static final Creator<ContactModel> CREATOR = new Creator<ContactModel>() {
        @Override
        public ContactModel createFromParcel(Parcel in) {
            return new ContactModel(in);
        }

        @Override
        public ContactModel[] newArray(int size) {
            return new ContactModel[size];
        }
    };

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImageUri() {
        return imageUri;
    }

    public void setImageUri(String imageUri) {
        this.imageUri = imageUri;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public List<NumberModel> getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(List<NumberModel> phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    @Override
    public int describeContents() {
        // Returns 0 because none of the fields holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(imageUri);
        dest.writeInt(type);
        dest.writeTypedList(phoneNumber);
    }
}
