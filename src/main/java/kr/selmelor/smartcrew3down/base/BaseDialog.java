/*
 * A plain Dialog subclass that only passes the context up.
 */
package kr.selmelor.smartcrew3down.base;

import android.app.Dialog;
import android.content.Context;

public class BaseDialog extends Dialog {

    public BaseDialog(Context context) {
        super(context);
    }
}
