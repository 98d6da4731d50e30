package kr.co.brarania.libnexgs.icu;

/**
 * Guesses the charset of a text's bytes; hands on to ICU4J's detector.
 */
public class CharsetDetector {

    private final com.ibm.icu.text.CharsetDetector detector = new com.ibm.icu.text.CharsetDetector();

    public CharsetDetector setText(byte[] in) {
        detector.setText(in);
        return this;
    }

    /** The best match, or null when no charset fits. */
    public CharsetMatch detect() {
        com.ibm.icu.text.CharsetMatch match = detector.detect();
        return match == null ? null : new CharsetMatch(match);
    }
}
