// Stand-in for org.honorato MultiStateToggleButton: a row of buttons, one selected; a tap selects and reports it.
package org.honorato.multistatetogglebutton;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

public class MultiStateToggleButton extends ToggleButton {

    public MultiStateToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** One button per string of the array; selected is -1 for none. Does not tell the listener. */
    public void setElements(int arrayResId, int selected) {
        removeAllViews();
        String[] texts = getResources().getStringArray(arrayResId);
        for (int i = 0; i < texts.length; i++) {
            final int position = i;
            Button button = new Button(getContext());
            button.setText(texts[i]);
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(position);
                    if (listener != null) {
                        listener.onValueChanged(position);
                    }
                }
            });
            addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        select(selected);
    }

    private void select(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            Button button = (Button) getChildAt(i);
            button.setSelected(i == position);
            button.setBackgroundColor(i == position ? Color.rgb(60, 140, 60) : Color.rgb(225, 225, 225));
            button.setTextColor(i == position ? Color.WHITE : Color.DKGRAY);
        }
    }
}
