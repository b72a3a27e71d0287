/*
 * Battery level of a reading; the tests expect level 1 as LOW and 2 as CRITICAL.
 */
package com.galsatro.BI300SDK;

public enum BatteryStatusType {
    HIGH, LOW, CRITICAL
}
