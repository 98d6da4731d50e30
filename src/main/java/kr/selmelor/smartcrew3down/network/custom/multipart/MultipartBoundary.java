package kr.selmelor.smartcrew3down.network.custom.multipart;

import android.text.TextUtils;

import java.util.Random;

import org.apache.http.util.EncodingUtils;

/*
 * It creates and renders the boundary markers and boilerplate.
 *
 * Visible for the package - internal details.
 */
class MultipartBoundary {
    private static final char[] BOUNDARY_CHARS =
            "-_1234567890abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();

    private final String boundary;

    private final byte[] boundaryBytes;

    private final byte[] closingBoundaryBytes;

    /**
     * Create a new boundary, generating the contents if necessary.
     *
     * @param boundary explicitly specified boundary, or blank to auto-generate.
     */
    MultipartBoundary(final String boundary) {
        // Use user-specified boundary when available.
        this.boundary = TextUtils.isEmpty(boundary) ? generateBoundary() : boundary;

        String boundaryText = "--" + this.boundary + "\r\n";
        String closeBoundaryText = "--" + this.boundary + "--\r\n";
        this.boundaryBytes = EncodingUtils.getAsciiBytes(boundaryText);
        this.closingBoundaryBytes = EncodingUtils.getAsciiBytes(closeBoundaryText);
    }

    // Random boundary of 30 to 40 characters.
    private static String generateBoundary() {
        final Random rand = new Random();
        final int count = rand.nextInt(11) + 30;
        final StringBuilder buffer = new StringBuilder(count);
        for (int i = 0; i < count; i++) {
            buffer.append(BOUNDARY_CHARS[rand.nextInt(BOUNDARY_CHARS.length)]);
        }
        return buffer.toString();
    }

    /**
     * @return the boundary string.
     */
    String getBoundary() {
        return boundary;
    }

    /**
     * @return the ASCII closing boundary line (e.g., "--boundary--\r\n").
     */
    byte[] getClosingBoundaryBytes() {
        return closingBoundaryBytes;
    }

    /**
     * @return the ASCII boundary line (e.g. "--boundary\r\n").
     */
    byte[] getBoundaryBytes() {
        return boundaryBytes;
    }
}
