package kr.co.brarania.libnexgs.icu;

/**
 * A charset that CharsetDetector found.
 */
public class CharsetMatch {

    private final com.ibm.icu.text.CharsetMatch match;

    CharsetMatch(com.ibm.icu.text.CharsetMatch match) {
        this.match = match;
    }

    /** The charset's Java name, such as "UTF-16LE". */
    public String getName() {
        return match.getName();
    }
}
