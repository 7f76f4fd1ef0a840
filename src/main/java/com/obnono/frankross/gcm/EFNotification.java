/*
 * Carries one push notification's fields (type, id, texts, links, coupon code and a pharma flag)
 * as a Parcelable, so it can be written to and rebuilt from a Parcel. Callers fill it through the
 * setters. writeToParcel flattens the fields in a fixed order, and the Parcel constructor, reached
 * through CREATOR, reads them back in that same order.
 */
package com.obnono.frankross.gcm;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class EFNotification implements Parcelable {

    private int type;
    private long id;
    private String message;
    private String url;
    private String imageUrl;
    private String subject;
    private String pageLink;
    private String couponCode;
    private String alertMessage;
    private boolean pharma;

    private String apptentiveSubject;

    public int getType() {
        return type;
    }

    public long getId() {
        return id;
    }

    /**
     * Leaves every field at its default (0, null, false) for the setters to fill.
     */
    public EFNotification() {

    }

    /**
     * Reads an int, a long, eight strings and one byte in exactly the order writeToParcel writes
     * them. Adding, removing or reordering a field on one side without the other makes every later
     * read land on the wrong value.
     */
    public EFNotification(Parcel source) {
        type = source.readInt();
        id = source.readLong();
        message = source.readString();
        url = source.readString();
        imageUrl = source.readString();
        subject = source.readString();
        pageLink = source.readString();
        couponCode = source.readString();
        alertMessage = source.readString();
        apptentiveSubject = source.readString();
        // Any nonzero byte reads as true, matching the 1 or 0 that writeToParcel writes for
        // pharma.
        pharma = source.readByte() != 0;
    }

    /**
     * Android's Parcel machinery calls createFromParcel to rebuild an instance and newArray to
     * size arrays of them.
     */
    public static final Creator<EFNotification> CREATOR
            = new Creator<EFNotification>() {
        @Override
        public EFNotification[] newArray(int size) {
            return new EFNotification[size];
        }

        @Override
        public EFNotification createFromParcel(Parcel source) {
            return new EFNotification(source);
        }

    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeLong(id);
        dest.writeString(message);
        dest.writeString(url);
        dest.writeString(imageUrl);
        dest.writeString(subject);
        dest.writeString(pageLink);
        dest.writeString(couponCode);
        dest.writeString(alertMessage);
        dest.writeString(apptentiveSubject);
        // The boolean is written as one byte: 1 for true and 0 for false.
        dest.writeByte((byte) (pharma ? 1 : 0));
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getPageLink() {
        return pageLink;
    }

    public void setPageLink(String pageLink) {
        this.pageLink = pageLink;
    }

    public String getCouponCode() {
        return couponCode;
    }

    public void setCouponCode(String couponCode) {
        this.couponCode = couponCode;
    }

    public void setAlertMessage(String alertMessage) {
        this.alertMessage = alertMessage;
    }

    public void setApptentiveSubject(String apptentiveSubject) {
        this.apptentiveSubject = apptentiveSubject;
    }

    /**
     * TextUtils.isEmpty treats null and "" alike, so both give false, and any string of length one
     * or more gives true.
     */
    public boolean hasApptentiveSubject() {
        return !TextUtils.isEmpty(apptentiveSubject);
    }

    public boolean isPharma() {
        return pharma;
    }

    public void setPharma(boolean pharma) {
        this.pharma = pharma;
    }
}
