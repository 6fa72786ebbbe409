/*
 * Computes MD5 digests of a file's full contents or of a string and renders them as lowercase hex.
 * Both public methods pass the raw 16-byte digest to toHex, which walks it through bytesToHex and
 * appendHexByte to build a 32-character string.
 */
package com.tordatro.calvevan.libs.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {

    private static char[] HEX_DIGITS = {
            '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'
    };

    public static String getFileMd5(File file) throws IOException, OutOfMemoryError{
        MessageDigest digest;
        MappedByteBuffer buffer;
        FileInputStream in = new FileInputStream(file);
        String result = null;
        try {
            // Maps the whole file read-only so the digest takes it in a single update. The stream
            // is closed in the finally block whether or not hashing succeeds, and a missing MD5
            // provider leaves result null.
            buffer = in.getChannel().map(FileChannel.MapMode.READ_ONLY, 0, file.length());
            digest = MessageDigest.getInstance("MD5");
            digest.update(buffer);
            result =  toHex(digest.digest());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } finally {
            in.close();
        }
        return result;
    }


    public static String getStringMd5(String content){
        MessageDigest mDigest = null;
        try {
            mDigest = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so the same text can give another digest
            // under a different default charset.
            mDigest.update(content.getBytes());
            return toHex(mDigest.digest());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;
    }

    private static String toHex(byte[] digest) {
        return bytesToHex(digest, 0, digest.length);
    }


    private static String bytesToHex(byte[] sum, int offset, int length) {
        StringBuffer buffer = new StringBuffer(length * 2);
        int end = offset + length;
        for (int i = offset; i < end; ++i) {
            appendHexByte(sum[i], buffer);
        }
        return buffer.toString();
    }


    private static void appendHexByte(byte b, StringBuffer buffer) {
        // Masking with 0xF0 before the shift keeps the index in 0..15 for negative bytes: byte -1
        // gives 0xF0 >> 4 = 15, so 0xFF becomes "ff".
        char highDigit = HEX_DIGITS[(0xF0 & b) >> 4];
        char lowDigit = HEX_DIGITS[0xF & b];
        buffer.append(highDigit);
        buffer.append(lowDigit);
    }
}
