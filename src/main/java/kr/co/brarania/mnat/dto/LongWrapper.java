/*
 * Mutable box for one long that starts at 0 unless a value is given; both constructors store
 * through setLong.
 */
package kr.co.brarania.mnat.dto;

public class LongWrapper {
    private long value;

    public LongWrapper() {
        setLong(0);
    }

    public LongWrapper(long d) {
        setLong(d);
    }

    public long getLong() {
        return (this.value);
    }

    public void setLong(long d) {
        this.value = d;
    }
}
