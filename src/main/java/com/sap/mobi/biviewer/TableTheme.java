package com.sap.mobi.biviewer;

/** A interface describes the general colors of a table 
 * 
 */
public interface TableTheme {
    /**
     * Return general font color of a table
     * @return color of general font with parsed hexadecimal color 
     */
    public int getCellTxtColor();
    
    /**
     * Return color for even row
     * @return color of even row with parsed hexadecimal color
     */
    public int getEvenRowBkgColor();
    
    /**
     * Return font color for table gradient
     * @return color of gradient with parsed hexadecimal color
     */
    public int getGradientTxtColor();

    /**
     * Return header background color of a table
     * @return color of header background with parsed hexadecimal color
     */
    public int getHeaderBkgColor();
    
    /**
     * Return font color for table header
     * @return color of header font with parsed hexadecimal color
     */
    public int getHeaderTxtColor();
    
    /**
     * Return color for odd row
     * @return color of odd row with parsed hexadecimal color
     */
    public int getOddRowBkgColor();
    
    /**
     * Return color of bottom border of text view
     * @return color of bottom border with parsed hexadecimal color
     */
    public int getSeperatorColor();
}
