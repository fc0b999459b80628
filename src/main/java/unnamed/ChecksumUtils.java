/*
 * Computes MD5 checksums as lower-case hex and compares a file's checksum with an expected one.
 * verify reads the file through md5, which turns any failure into null, so a failure never
 * matches.
 */
package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public class ChecksumUtils {

    /** True when the file's MD5, in hex, equals the checksum; false for a missing file. */
    public static boolean verify(File file, String checksum) {
        String md5 = md5(file);
        // equalsIgnoreCase lets an upper-case expected checksum match; a null expected checksum
        // gives false.
        return md5 != null && md5.equalsIgnoreCase(checksum);
    }

    /** The file's MD5 in lower-case hex, or null when it can't be read. */
    public static String md5(File file) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            InputStream in = new FileInputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    digest.update(buffer, 0, n);
                }
            } finally {
                // The stream is closed in finally, so a read error does not leave it open; the
                // error then reaches the catch below.
                in.close();
            }
            return hex(digest);
        } catch (Exception e) {
            return null;
        }
    }

    /** What the digest has taken so far, in lower-case hex. */
    public static String hex(MessageDigest digest) {
        StringBuilder hex = new StringBuilder();
        // digest() finishes the digest and resets it, so a second call on the same digest gives
        // the hash of no input.
        for (byte b : digest.digest()) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
