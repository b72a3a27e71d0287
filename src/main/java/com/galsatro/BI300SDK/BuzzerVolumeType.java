/*
 * Buzzer volume as written and read by biSetBuzzerVolume and biGetBuzzerVolume.
 */
package com.galsatro.BI300SDK;

/**
 * The ordinal is the volume on the wire (0 off ... 3 high), so keep the order.
 */
public enum BuzzerVolumeType {
    OFF, LOW, MIDDLE, HIGH
}
