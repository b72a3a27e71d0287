/*
 * Holds byte codes that name option settings for each barcode symbology, grouped by name prefix.
 * Several values repeat across groups, so a code identifies an option only when paired with its
 * symbology.
 */
package com.galsatro.BI300SDK;

public class SymbologyOption {
    public static final byte UPC_A_OPT_LEADING_ZERO                     =0x17;
    public static final byte UPC_A_OPT_TRANSMIT_CHECK_DIGIT             =0x29;

    /**
     * Shares 0x29 with the UPC-A transmit-check-digit code, so the byte alone cannot tell UPC-E
     * from UPC-A.
     */
    public static final byte UPC_E_OPT_TRANSMIT_CHECK_DIGIT             =0x29;
    public static final byte UPC_E_OPT_TRANSMIT_NUMERIC_SYSTEM_DIGIT     =0x2F;
    public static final byte UPC_E_OPT_CONVERT_UPC_E_TO_UPC_A            =0x0c;
    public static final byte EAN13_OPT_BOOKLAND                          =0x02;

    /**
     * The same 0x03 value serves as the check-digit option for Interleaved 2 of 5, Codabar and MSI
     * as well.
     */
    public static final byte CODE39_OPT_CHECK_DIGIT                     =0x03;
    public static final byte CODE39_OPT_TRANSMIT_CHECK_DIGIT             =0x29;
    public static final byte CODE39_OPT_FULL_ASCII                         = 0x11;

    public static final byte CODE93_OPT_TRANSMIT_CHECK_DIGIT = 0x29;

    public static final byte CODE128_OPT_TRANSMIT_CHECK_DIGIT              = 0x29;
    public static final byte CODE128_OPT_UCCEAN_128                         = 0x33;

    public static final byte INTERLEAVED2OF5_OPT_CHECK_DIGIT             =0x03;
    public static final byte INTERLEAVED2OF5_OPT_TRANSMIT_CHECK_DIGIT     =0x29;
    /**
     * The minimum and maximum length bounds use two distinct codes.
     */
    public static final byte INTERLEAVED2OF5_OPT_LENGTH_MIN             =0x18;
    public static final byte INTERLEAVED2OF5_OPT_LENGTH_MAX             =0x19;

    public static final byte CODABAR_OPT_CHECK_DIGIT                     =0x03;
    public static final byte CODABAR_OPT_TRANSMIT_CHECK_DIGIT             =0x29;

    public static final byte MSI_OPT_CHECK_DIGIT                             =0x03;
    /**
     * MSI gives check-digit enabling and algorithm choice separate codes, 0x03 and 0x04.
     */
    public static final byte MSI_OPT_CHECK_DIGIT_ALGORITHM                 =0x04;
    public static final byte MSI_OPT_TRANSMIT_CHECK_DIGIT                 = 0x29;
}
