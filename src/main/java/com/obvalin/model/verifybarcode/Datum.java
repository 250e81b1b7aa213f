package com.obvalin.model.verifybarcode;

/**
 * One barcode of a barcode-verification field.
 */
public class Datum {
}
