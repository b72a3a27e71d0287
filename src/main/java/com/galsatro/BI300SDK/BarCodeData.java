/*
 * Holds one downloaded record: its symbology, raw time fields, the time as a Date, and the text.
 */
package com.galsatro.BI300SDK;

/**
 * One stored barcode, as biGetSequenceCommandData reads it from the scanner.
 */
public class BarCodeData {
    public String Symbology;
    // year-1900, month (0-based), day, hour, minute, second, as the scanner sends them
    public byte[] Time;
    public java.util.Date dateTime;
    public String BardcodeData;
}
