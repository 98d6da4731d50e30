/*
 * Mutable box for one boolean, so any code holding the same reference can read and change the
 * value; the constructor goes through setBoolean.
 */
package kr.co.brarania.mnat.dto;

public class BooleanWrapper {
    private boolean value;

    public BooleanWrapper(boolean b) {
        setBoolean(b);
    }

    public boolean getBoolean() {
        return (this.value);
    }

    public void setBoolean(boolean b) {
        this.value = b;
    }
}
