/*
 * Each constructor lets TextView apply its attributes first and then makes the resulting typeface
 * bold, so a face set in XML is kept but shown bold.
 */
package octopus.eticketingsystem.com.controls;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The text view for screen headers: bold.
 */
public class CTextViewHader extends TextView {
    public CTextViewHader(Context context) {
        super(context);
        setTypeface(getTypeface(), Typeface.BOLD);
    }

    public CTextViewHader(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(getTypeface(), Typeface.BOLD);
    }
}
