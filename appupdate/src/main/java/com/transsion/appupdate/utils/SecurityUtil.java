/*
 * Both forms come from one streaming MD5 pass in md5, which reads the file in 8 KB blocks so a
 * large download is never held in memory whole.
 */
package com.transsion.appupdate.utils;

import android.util.Base64;

import com.transsion.common.log.CS;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * The two forms of a file's MD5 that the server may send: 32 hex digits, or the Base64 of the
 * same digest.
 */
public class SecurityUtil {

    /**
     * MD5 of the file as 32 lower-case hex digits; null when the file cannot be read.
     */
    public static String getFileMD5Self(File file) {
        byte[] digest = md5(file);
        if (digest == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : digest) {
            // Two lower-case digits per byte; 16 bytes make the 32-character form.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    /**
     * MD5 of the file as Base64 (24 characters, no line break); null when the file cannot be read.
     */
    public static String getFileMD5(File file) {
        byte[] digest = md5(file);
        // NO_WRAP drops the trailing line break; 16 bytes encode to 22 characters plus "=="
        // padding.
        return digest == null ? null : Base64.encodeToString(digest, Base64.NO_WRAP);
    }

    private static byte[] md5(File file) {
        // A missing path or a directory gives null without opening anything.
        if (file == null || !file.isFile()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                md.update(buffer, 0, len);
            }
            return md.digest();
        } catch (Exception e) {
            CS.log.e("SecurityUtil", "md5 " + file + ": " + e);
            return null;
        }
    }
}
