/*
 * Encodes bytes as standard Base64 text, with no line breaks, through java.util.Base64's basic
 * encoder.
 */
package com.renmeno.ansirbac.util;

import java.util.Base64;

/**
 * Standard Base64, handed on to java.util.Base64.
 */
public class SunBase64 {

    public static String byteArrayToBase64(byte[] data) {
        return Base64.getEncoder().encodeToString(data);
    }
}
