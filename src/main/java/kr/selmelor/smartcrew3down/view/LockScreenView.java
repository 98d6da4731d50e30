/*
 * Keeps the entered code in one StringBuilder. Every key press changes it, redraws the dots and,
 * when a listener is set, reports the live builder to it. The builder is passed by reference, so a
 * listener that reads it later, or calls clearPassword, sees and changes the view's own code. The
 * owner must supply the listener and the saved password after construction. Without a listener,
 * digits still show, but no comparison happens.
 */
package kr.selmelor.smartcrew3down.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import kr.selmelor.smartcrew3down.R;

/**
 * A PIN pad: digit keys, a delete key, the entered code shown as dots and a description line. A
 * code is complete at four digits; it is then compared with the saved password, or handed on as a
 * new one when none is saved. A digit after a complete code that nobody cleared starts a new code.
 */
public class LockScreenView extends LinearLayout implements View.OnClickListener {

    /**
     * Every callback receives the view's own buffer, not a copy.
     */
    public interface OnLockScreenListener {
        void onPasswordComplete(StringBuilder password);

        void onPasswordMismatch(StringBuilder attempt, String saved);

        void onPasswordMatch(StringBuilder attempt, String saved);

        void onPasswordAdd(StringBuilder password);

        void onPasswordRemove(StringBuilder password);
    }

    /**
     * Both the dot display and the completion check use this length.
     */
    private static final int PASSWORD_LENGTH = 4;

    private final StringBuilder password = new StringBuilder();
    private final TextView description, code;
    private String savedPassword;
    private OnLockScreenListener listener;

    public LockScreenView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        inflate(context, R.layout.view_lockscreen, this);
        description = findViewById(R.id.lock_description);
        code = findViewById(R.id.lock_code);
        ViewGroup keys = findViewById(R.id.lock_keys);
        // Every child of lock_keys gets this listener. Any child other than the delete key is cast
        // to TextView in onClick, and its text is appended as the digit.
        for (int i = 0; i < keys.getChildCount(); i++) {
            keys.getChildAt(i).setOnClickListener(this);
        }
        // Four empty dots are drawn before any key is pressed.
        showCode();
    }

    @Override
    public void onClick(View key) {
        if (key.getId() == R.id.lock_key_del) {
            // Delete on an empty code does nothing and calls no listener.
            if (password.length() == 0)
                return;
            password.setLength(password.length() - 1);
            showCode();
            if (listener != null)
                listener.onPasswordRemove(password);
            return;
        }
        // Example: after 1, 2, 3, 4 completes the code, pressing 5 clears it and then appends, so
        // the code becomes "5" rather than five digits.
        if (password.length() == PASSWORD_LENGTH)
            password.setLength(0);
        password.append(((TextView) key).getText());
        showCode();
        if (listener == null)
            return;
        listener.onPasswordAdd(password);
        if (password.length() < PASSWORD_LENGTH)
            return;
        // A null or empty saved password means a new code is being set, so setSavedPassword(null)
        // switches the pad to that mode.
        if (TextUtils.isEmpty(savedPassword))
            listener.onPasswordComplete(password);
        else if (savedPassword.equals(password.toString()))
            listener.onPasswordMatch(password, savedPassword);
        else
            listener.onPasswordMismatch(password, savedPassword);
    }

    private void showCode() {
        StringBuilder dots = new StringBuilder();
        for (int i = 0; i < PASSWORD_LENGTH; i++) {
            // Example: with two digits entered, the display reads ●●○○.
            dots.append(i < password.length() ? '●' : '○');
        }
        code.setText(dots);
    }

    public void clearPassword() {
        password.setLength(0);
        showCode();
    }

    public void setSavedPassword(String savedPassword) {
        // May be changed at any time; it is read only when the code reaches four digits.
        this.savedPassword = savedPassword;
    }

    public void setOnLockScreenListener(OnLockScreenListener listener) {
        this.listener = listener;
    }

    public void setPasswordDescription(String text) {
        description.setText(text);
    }

    public void showPasswordDescription(boolean show) {
        // INVISIBLE keeps the line's space, so hiding the text does not shift the pad.
        description.setVisibility(show ? VISIBLE : INVISIBLE);
    }
}
