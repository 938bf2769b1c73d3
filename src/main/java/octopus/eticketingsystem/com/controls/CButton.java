/*
 * Both constructors only pass through to Button, so a CButton acts as a plain button when made
 * from code or from XML.
 */
package octopus.eticketingsystem.com.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * The app's button, used in layouts.
 */
public class CButton extends Button {
    public CButton(Context context) {
        super(context);
    }

    public CButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
