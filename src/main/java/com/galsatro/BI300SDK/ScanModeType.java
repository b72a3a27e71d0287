/*
 * Scan mode carried in ScanMode.scanMode for biSetScanMode and biGetScanMode.
 */
package com.galsatro.BI300SDK;

/**
 * The ordinal is the mode on the wire (0, 1, 2), so keep the order.
 */
public enum ScanModeType {
    SINGLE, CONTINUOUS, MULTIPLE
}
