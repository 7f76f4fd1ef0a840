/*
 * Holds four string fields, written to a Parcel and read back in the same order: id, name, email,
 * phone number. CREATOR rebuilds instances through the protected Parcel constructor.
 */
package com.obnono.frankross.ui.viewmodels;

import android.os.Parcel;
import android.os.Parcelable;

import com.obnono.frankross.ui.adapters.BaseListAdapter;

/**
 * The signed-in user's card on the account screen (view type 51, AccountAdapter's user row); it is
 * also handed to the edit-profile screen as a Parcelable.
 */
public class UserInformation implements BaseListAdapter.ListItem, Parcelable {

    public String id;
    public String name;
    public String email;
    public String phoneNumber;

    public UserInformation() {
    }

    /**
     * Reads must follow writeToParcel's order exactly, so a new field has to be added at the same
     * place in both methods.
     */
    protected UserInformation(Parcel in) {
        id = in.readString();
        name = in.readString();
        email = in.readString();
        phoneNumber = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(email);
        dest.writeString(phoneNumber);
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    public static final Creator<UserInformation> CREATOR = new Creator<UserInformation>() {
        @Override
        public UserInformation createFromParcel(Parcel in) {
            return new UserInformation(in);
        }

        @Override
        public UserInformation[] newArray(int size) {
            return new UserInformation[size];
        }
    };

    @Override
    public int getViewType() {
        return 51;
    }
}
