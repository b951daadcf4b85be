/*
 * Declares an empty public class with no members.
 */
package com.sap.mobi.viewer.xcelsius;

public class XcelsiusHelper {
}
