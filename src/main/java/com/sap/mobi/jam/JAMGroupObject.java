/*
 * Mutable holder for one JAM group's id, name and description, as listed in the groups dialog and
 * passed on as the selected group. The no-argument constructor leaves the id at 0 and both strings
 * null until the setters run.
 */
package com.sap.mobi.jam;

public class JAMGroupObject
{
    private int    grpID;
    private String grpName;
    private String grpDescription;

    public JAMGroupObject()
    {
    }

    public JAMGroupObject(int grpID, String grpName, String description)
    {
        super();
        this.grpID = grpID;
        this.grpName = grpName;
        this.grpDescription = description;
    }
    
    public String getGrpDescription()
    {
        return grpDescription;
    }

    public int getGrpID()
    {
        return grpID;
    }

    public String getGrpName()
    {
        return grpName;
    }
    
    public void setGrpDescription(String grpDescription)
    {
        this.grpDescription = grpDescription;
    }

    public void setGrpID(int grpID)
    {
        this.grpID = grpID;
    }

    public void setGrpName(String grpName)
    {
        this.grpName = grpName;
    }
   
}
