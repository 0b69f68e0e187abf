/*
 * Shared keys for card-data broadcasts: one action string plus the extra and JSON field names the
 * scanner writes and the receiver reads.
 */
package com.briretix.hr.q5nfcscanner.utils;

public class Constants {
    public static final String Q5_NFC_RECEIVER_LISTENER = "com.briretix.com.perform.nfcscan";
    public static final String NFC_SCANNER_CARD_DATA = "nfcScannerCardData";
    public static final String NFC_SCANNER_RESULT = "nfcScannerResult";
    public static final String NFC_SCANNER_CARD_NUMBER = "nfcScannerCardNumber";
    public static final String NFC_SCANNER_CARD_NUMBER_HEX = "nfcScannerCardNumberHex";
}
