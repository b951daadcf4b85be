/*
 * Holds one member's profile as plain fields, each with a getter and setter; nothing is checked or
 * derived, so any value, null included, is stored and returned as given.
 */
package com.sap.mobi.jam;

import android.graphics.Bitmap;

/**
 * A member's profile as JAMUtility reads it from the profile reply, with the member's picture once
 * it is fetched.
 */
public class UserProfileObject
{
    /**
     * Stays 0 until setUserID is called, since an int field has no unset value.
     */
    private int    userID;
    private String firstName;
    private String lastName;
    private String companyName;
    private String emailAddress;
    /**
     * The three phone numbers are kept as text, so any format or an empty value passes through
     * unchanged.
     */
    private String workNumber;
    private String homeNumber;
    private String mobileNumber;
    /**
     * Null until setUserImage is called, so a reader must handle a profile without a picture.
     */
    private Bitmap userImage;

    public int getUserID()
    {
        return userID;
    }

    public String getFirstName()
    {
        return firstName;
    }

    public String getLastName()
    {
        return lastName;
    }

    public String getCompanyName()
    {
        return companyName;
    }

    public String getEmailAddress()
    {
        return emailAddress;
    }

    public String getWorkNumber()
    {
        return workNumber;
    }

    public String getHomeNumber()
    {
        return homeNumber;
    }

    public String getMobileNumber()
    {
        return mobileNumber;
    }

    public Bitmap getUserImage()
    {
        return userImage;
    }

    public void setUserID(int userID)
    {
        this.userID = userID;
    }

    public void setFirstName(String firstName)
    {
        this.firstName = firstName;
    }

    public void setLastName(String lastName)
    {
        this.lastName = lastName;
    }

    public void setCompanyName(String companyName)
    {
        this.companyName = companyName;
    }

    public void setEmailAddress(String emailAddress)
    {
        this.emailAddress = emailAddress;
    }

    public void setWorkNumber(String workNumber)
    {
        this.workNumber = workNumber;
    }

    public void setHomeNumber(String homeNumber)
    {
        this.homeNumber = homeNumber;
    }

    public void setMobileNumber(String mobileNumber)
    {
        this.mobileNumber = mobileNumber;
    }

    /**
     * Keeps the given reference itself; the bitmap is neither copied nor recycled here.
     */
    public void setUserImage(Bitmap userImage)
    {
        this.userImage = userImage;
    }
}
