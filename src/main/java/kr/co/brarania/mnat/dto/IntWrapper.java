package kr.co.brarania.mnat.dto;

/**
 * Mutable holder of an int, filled as an out-parameter by JNICall. Defaults to 0.
 */
public class IntWrapper {
    private int value;

    public IntWrapper() {
        setInt(0);
    }

    public IntWrapper(int i) {
        setInt(i);
    }

    public int getInt() {
        return (this.value);
    }

    public void setInt(int i) {
        this.value = i;
    }
}
