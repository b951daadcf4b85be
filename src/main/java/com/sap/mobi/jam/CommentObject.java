package com.sap.mobi.jam;

import android.graphics.Bitmap;

/**
 * One entry of a discussion as CommentsResponseHandler reads it: the author's id and name, the
 * comment text, its "updated" time, and the author's picture once it is fetched.
 */
public class CommentObject
{
    private int    userID;
    private String userName;
    private String comment;
    private String dateTime;
    private Bitmap userImage;

    public int getUserID()
    {
        return userID;
    }

    public String getUserName()
    {
        return userName;
    }

    public String getComment()
    {
        return comment;
    }

    public String getDateTime()
    {
        return dateTime;
    }

    public Bitmap getUserImage()
    {
        return userImage;
    }

    public void setUserID(int userID)
    {
        this.userID = userID;
    }

    public void setUserName(String userName)
    {
        this.userName = userName;
    }

    public void setComment(String comment)
    {
        this.comment = comment;
    }

    public void setDateTime(String dateTime)
    {
        this.dateTime = dateTime;
    }

    public void setUserImage(Bitmap userImage)
    {
        this.userImage = userImage;
    }
}
