/*
 * Inserting or reordering constants changes every later symbology's number, because getSequence()
 * is the ordinal.
 */
package com.galsatro.BI300SDK;

/**
 * The symbologies that SymbologyOption names. getSequence() is the number sent for each, in this order.
 */
public enum Symbology {
    UPC_A, UPC_E, EAN13, CODE39, CODE93, CODE128, INTERLEAVED2OF5, CODABAR, MSI;

    public int getSequence() {
        return ordinal();
    }
}
