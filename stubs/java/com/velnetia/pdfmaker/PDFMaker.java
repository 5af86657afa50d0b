/*
 * Stand-in for PDFMaker of the maker's pdfmaker library, written from this app's calls: only the
 * text alignment constants PDFUtility compares against.
 */
package com.velnetia.pdfmaker;

public class PDFMaker {

    public static final int TEXT_ALIGNMENT_LEFT = 0;
    public static final int TEXT_ALIGNMENT_CENTER = 1;
    public static final int TEXT_ALIGNMENT_RIGHT = 2;
}
