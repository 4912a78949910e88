package com.zcw.togglebutton;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Stand-in for the ToggleButton view of the com.zcw togglebutton library, which no registry
 * serves: a plain switch that shows ON on green or OFF on grey. setToggleOn and setToggleOff only
 * show the state; a tap toggles it and tells the listener.
 */
public class ToggleButton extends TextView {

    public interface OnToggleChanged {
        void onToggle(boolean on);
    }

    private OnToggleChanged listener;

    public ToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setClickable(true);
        setToggleOff();
    }

    public void setOnToggleChanged(OnToggleChanged listener) {
        this.listener = listener;
    }

    public void setToggleOn() {
        setSelected(true);
        setText("ON");
        setBackgroundColor(0xFF2E7D32);
    }

    public void setToggleOff() {
        setSelected(false);
        setText("OFF");
        setBackgroundColor(0xFF616161);
    }

    @Override
    public boolean performClick() {
        if (isSelected()) {
            setToggleOff();
        } else {
            setToggleOn();
        }
        if (listener != null) {
            listener.onToggle(isSelected());
        }
        return super.performClick();
    }
}
