/*
 * On/off value for the scanner's enable switches, such as connected scan.
 */
package com.galsatro.BI300SDK;

/**
 * Sent as its ordinal: 0 is DISABLE.
 */
public enum BtnType {
    DISABLE, ENABLE
}
