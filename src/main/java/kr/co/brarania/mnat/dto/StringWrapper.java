/*
 * Mutable box for one String that starts as the empty string unless a value is given. getLength
 * calls length() on the held value, so it throws NullPointerException when null was passed in or
 * set.
 */
package kr.co.brarania.mnat.dto;

public class StringWrapper {
    private String value;

    public StringWrapper() {
        setString("");
    }

    public StringWrapper(String str) {
        setString(str);
    }

    public int getLength() {
        return (this.value.length());
    }

    public String getString() {
        return (this.value);
    }

    public void setString(String str) {
        this.value = str;
    }
}
