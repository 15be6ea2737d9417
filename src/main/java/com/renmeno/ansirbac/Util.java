/*
 * Gathers static helpers: big-endian int packing to and from bytes and streams, fixed-width number
 * text, stack-trace capture, hash-based ID strings, and conversion of collections and arrays into
 * comma-separated lists. The quoted list forms all go through appendLiteral, which doubles
 * embedded single quotes.
 */
package com.renmeno.ansirbac;

import com.renmeno.ansirbac.util.SunBase64;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Util.java 
 * 
 */
public class Util {


    /**
     * Writes i big-endian into buf[off] through buf[off+3], e.g. 0x01020304 becomes 01 02 03 04;
     * buf needs four bytes from off.
     */
    public static void toBytes(int i, byte[] buf, int off) {
        buf[off]   = ((byte)(i >> 24));
        buf[off+1] = ((byte)(i >> 16));
        buf[off+2] = ((byte)(i >> 8));
        buf[off+3] = ((byte)(i & 0xff));
    }

    public static void toBytes(int i, OutputStream output) throws IOException {
        byte[] buf = new byte[4];
        toBytes(i, buf, 0);
        output.write(buf, 0, 4);
    }

    /**
     * Caps the value at 9999, prepends four zeros and keeps the last four characters, e.g. 42
     * becomes 000042 and then 0042.
     */
    public static String toString4Len(int i) {
        if (i > 9999)
            i = 9999;
        String s = new StringBuffer().append("0000").append(String.valueOf(i)).toString();
        return s.substring(s.length()-4);
    }
    
    /**
     * Reverses toBytes; masking each byte with 0xff stops sign extension, so bytes 00 00 00 80
     * give 128 rather than -128.
     */
    public static int toInt(byte[] buf, int off) {
        return ( 
            (buf[off]&0xff)<<24 | (buf[off+1]&0xff)<<16 | (buf[off+2]&0xff)<<8
                    | (buf[off+3]&0xFF));
    }

    /**
     * readFully blocks until four bytes arrive and throws EOFException if the stream ends first.
     */
    public static int getInt(InputStream input) throws IOException {
        byte[] buf = new byte[4];
        new DataInputStream(input).readFully(buf);
        return toInt(buf, 0);
    }

    public static String toString(Throwable t) {
        StringWriter sw = new StringWriter();
        t.printStackTrace(new PrintWriter(sw));
        return sw.toString();
    }
    
    
    /**
     * Returns null for null or empty input; otherwise prefixes ID- to the first 27 characters of
     * the Base64 text of the SHA-1 digest.
     */
    public static String generateUID (byte[] source) {
        if (source == null || source.length == 0) {
            return null;
        }    
        
        byte[] id = null;
    
        try {
            id = MessageDigest.getInstance("SHA-1").digest(source);
        }catch (Exception ex) {
            // no digest available: pad the source by repetition to at least 20 bytes
            id = new byte[20];
            if (source.length >= 20) {
                System.arraycopy(source, 0, id, 0, id.length);
            } else {
                ByteArrayOutputStream bao = new ByteArrayOutputStream();
                // With a 7-byte source the loop writes it three times, giving 21 bytes, so the id
                // from this branch can be longer than 20 bytes.
                do {
                    bao.write(source, 0, source.length);
                } while (bao.size() < 20);
                id = bao.toByteArray();
            }
        } 
        
        return new StringBuffer().append("ID-").append(SunBase64.byteArrayToBase64(id).substring(0, 27)).toString();
    }

    /**
     * Copies at most size elements in iteration order; a size of zero or less gives an empty list.
     */
    public static List toList(Collection source, int size) {
        List list = new ArrayList();
        Iterator itr = source.iterator();
        for (int count = 0; itr.hasNext() && count < size; count++) {
            list.add(itr.next());
        }
        return list;
    }

    public static String collection2String(Collection list) {
        return collection2String(list, true);
    }

    /**
     * Every element must be a GroupInfo or the cast throws ClassCastException; the ids keep
     * iteration order.
     */
    public static Collection groupInfotoIDString (Collection groupInfos) {
        Collection result = new ArrayList();

        Iterator itr = groupInfos.iterator();
        while (itr.hasNext()) {
            GroupInfo info = (GroupInfo)itr.next();
            result.add(info.getGroupID());
        }

        return result;
    }

    /**
     * Returns null for null or empty input; elements go through String.valueOf, so a null element
     * prints as null, and [a, b] gives (a,b) when wrapped or a,b otherwise.
     */
    public static String collection2String(Collection list, boolean wrap) {
        if (list == null || list.size() == 0) {
            return null;
        }
        StringBuffer sb = new StringBuffer();
        Iterator itr = list.iterator();
        if (wrap)
            sb.append('(');
        sb.append(String.valueOf(itr.next()));

        while (itr.hasNext()) {
            sb.append(',');
            sb.append(String.valueOf(itr.next()));
        }
        if (wrap)
            sb.append(')');

        return sb.toString();
    }
    /**
     * Always wraps in parentheses and returns null for an empty array, e.g. {x, y} gives (x,y);
     * the elements are not quoted.
     */
    public static String ArrayToString(String[] str) {
        if (str.length == 0) {
            return null;
        }
        StringBuffer sb = new StringBuffer();
        sb.append("(").append(str[0]);
        for (int i = 1; i < str.length; i++) {
            sb.append(",").append(str[i]);
        }
        sb.append(")");
        return sb.toString();
    }

    /**
     * Role elements contribute their id and other elements their String.valueOf text, each quoted
     * by appendLiteral, e.g. a Role r1 and the string it's give ('r1','it''s'); null or empty
     * input gives null.
     */
    public static String roles2DataForm(Collection objects) {
        String objectset = null;
        if (objects != null && objects.size() > 0) {
            StringBuffer sb = new StringBuffer();
            Iterator itr = objects.iterator();
            Object o = itr.next();
            String role = null;
            if (o instanceof Role) {
                role = ((Role)o).getRoleId();
            } else {
                role = String.valueOf(o);
            }
            sb.append('(');
            appendLiteral(sb, role);
            while (itr.hasNext()) {
                o = itr.next();
                if (o instanceof Role) {
                    role = ((Role)o).getRoleId();
                } else {
                    role = String.valueOf(o);
                }
                sb.append(',');
                appendLiteral(sb, role);
            }
            sb.append(')');
            objectset = sb.toString();  
        }
        return objectset;
    }

    /**
     * Builds the same quoted form from an array, e.g. {a, b} gives ('a','b'); null or empty input
     * gives null.
     */
    public static String ArrayToDataForm(String[] roles) {
        String roleset = null;
        if (roles != null && roles.length > 0) {
            StringBuffer sb = new StringBuffer();
            sb.append('(');
            appendLiteral(sb, roles[0]);
            for (int i = 1; i < roles.length; i++) {
                sb.append(',');
                appendLiteral(sb, roles[i]);
            }
            sb.append(")");
            roleset = sb.toString();  
        }
        return roleset;
    }

    /**
     * Quotes a single value, e.g. it's becomes 'it''s'.
     */
    public static String StringToDataForm(String str) {
        StringBuffer sb = new StringBuffer();
        appendLiteral(sb, str);
        return sb.toString();
    } 

    /**
     * Wraps the value in single quotes and doubles every single quote inside it; a null value is
     * written as the text null inside quotes.
     */
    private static void appendLiteral(StringBuffer sb, String value) {
        String v = String.valueOf(value);
        sb.append('\'');
        for (int i = 0; i < v.length(); i++) {
            char c = v.charAt(i);
            if (c == '\'') {
                sb.append("''");
            } else {
                sb.append(c);
            }
        }
        sb.append('\'');
    }
}
