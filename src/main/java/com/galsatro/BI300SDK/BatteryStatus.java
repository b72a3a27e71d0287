/*
 * Pairs the AC flag with the battery level of one reading.
 */
package com.galsatro.BI300SDK;

/**
 * Plain holder for the answer of biGetBatteryStatus.
 */
public class BatteryStatus {
    public ACLineType acline;
    public BatteryStatusType batterystatus;
}
