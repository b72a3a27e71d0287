/*
 * Whether a battery reading reports AC power, read into BatteryStatus.acline.
 */
package com.galsatro.BI300SDK;

public enum ACLineType {
    OFF, ON
}
