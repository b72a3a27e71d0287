package com.galsatro.BI300SDK;

/**
 * Plain holder. nTimeOut's unit depends on scanMode, so set both together.
 */
public class ScanMode {
    public ScanModeType scanMode;
    // When the scan mode is MANUAL or AUTO, the time out (s) to finish scan process. When the scan mode is
    // CONTINUOUS, the time space (ms) that two continuous scan processes interval.
    public int nTimeOut;
}
