package kr.selmelor.smartcrew3down.network.custom.multipart;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class UrlEncodingHelper {
    private static final String DEFAULT_ENCODING = "ISO-8859-1";

    /*
     * URL-encode the given string with the given charset, ISO-8859-1 if none is given.
     *
     * @param s the string to encode
     * @return URL-encoded string
     */
    public static String encode(final String s, String charset) {
        try {
            return URLEncoder.encode(s, charset != null ? charset : DEFAULT_ENCODING);
        } catch (UnsupportedEncodingException uee) {
            throw new IllegalArgumentException(uee);
        }
    }
}
