package octopus.eticketingsystem.com.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

/**
 * The switch type that OnToggledListener reports on. Nothing in the app places one.
 */
public class LabeledSwitch extends Switch {
    public LabeledSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
