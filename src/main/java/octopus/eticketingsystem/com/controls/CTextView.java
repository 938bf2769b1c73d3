/*
 * Both constructors only pass through to TextView, so a CTextView acts as a plain text view from
 * code or XML.
 */
package octopus.eticketingsystem.com.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The app's text view, used in layouts.
 */
public class CTextView extends TextView {
    public CTextView(Context context) {
        super(context);
    }

    public CTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
