/*
 * Mutable box for one double that starts at 0 unless a value is given; both constructors store
 * through setDouble.
 */
package kr.co.brarania.mnat.dto;

public class DoubleWrapper {
    private double value;

    public DoubleWrapper() {
        setDouble(0);
    }

    public DoubleWrapper(double d) {
        setDouble(d);
    }

    public double getDouble() {
        return (this.value);
    }

    public void setDouble(double d) {
        this.value = d;
    }
}
