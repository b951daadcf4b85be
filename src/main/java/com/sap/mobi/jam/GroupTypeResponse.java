package com.sap.mobi.jam;

/**
 * The group of a create-group reply, as GroupResponseHandler reads it: id, name and description.
 */
public class GroupTypeResponse
{
    private int    id;
    private String name;
    private String description;

    public int getId()
    {
        return id;
    }

    public String getName()
    {
        return name;
    }

    public String getDescription()
    {
        return description;
    }

    public void setId(int id)
    {
        this.id = id;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }
}
