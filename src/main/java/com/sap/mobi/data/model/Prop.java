/*
 * Adds no members of its own; everything comes from Structure.
 */
package com.sap.mobi.data.model;

public class Prop extends Structure
{

}
