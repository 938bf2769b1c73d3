/*
 * Single-method callback that receives a LabeledSwitch and its new boolean on/off state.
 */
package octopus.eticketingsystem.com.controls;

public interface OnToggledListener {
    void onSwitched(LabeledSwitch toggleableView, boolean isOn);
}
