// Stand-in for MultiStateToggleButton's ToggleButton base: a horizontal row that reports value changes.
package org.honorato.multistatetogglebutton;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class ToggleButton extends LinearLayout {

    public interface OnValueChangedListener {
        void onValueChanged(int position);
    }

    protected OnValueChangedListener listener;

    public ToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setOnValueChangedListener(OnValueChangedListener listener) {
        this.listener = listener;
    }
}
