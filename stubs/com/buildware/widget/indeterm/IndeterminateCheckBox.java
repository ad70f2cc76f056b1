// Stand-in for the indeterminate-checkbox library's IndeterminateCheckBox: a check box with a third, indeterminate state (state null).
package com.buildware.widget.indeterm;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.widget.CompoundButtonCompat;

/**
 * Tri-state check box whose indeterminate look is the checked mark at half alpha; the library
 * itself gives indeterminate its own drawable state and mark rather than reusing state_checked.
 */
public class IndeterminateCheckBox extends AppCompatCheckBox {
    private static final int[] INDETERMINATE_DRAWABLE_STATE = {android.R.attr.state_checked};

    private boolean indeterminate;
    private OnStateChangedListener onStateChangedListener;

    public IndeterminateCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The checked state, or null when indeterminate. */
    public Boolean getState() {
        return indeterminate ? null : isChecked();
    }

    public void setIndeterminate(boolean indeterminate) {
        if (indeterminate == this.indeterminate) {
            return;
        }
        this.indeterminate = indeterminate;
        if (indeterminate) {
            super.setChecked(false);
        }
        stateChanged();
    }

    @Override
    public void setChecked(boolean checked) {
        boolean changed = indeterminate || checked != isChecked();
        indeterminate = false;
        super.setChecked(checked);
        if (changed) {
            stateChanged();
        }
    }

    public void setOnStateChangedListener(OnStateChangedListener listener) {
        onStateChangedListener = listener;
    }

    // Indeterminate shows the checked mark, half transparent.
    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (indeterminate) {
            mergeDrawableStates(drawableState, INDETERMINATE_DRAWABLE_STATE);
        }
        return drawableState;
    }

    private void stateChanged() {
        Drawable button = CompoundButtonCompat.getButtonDrawable(this);
        if (button != null) {
            button.mutate().setAlpha(indeterminate ? 128 : 255);
        }
        refreshDrawableState();
        if (onStateChangedListener != null) {
            onStateChangedListener.onStateChanged(this, getState());
        }
    }

    public interface OnStateChangedListener {
        void onStateChanged(IndeterminateCheckBox checkBox, Boolean state);
    }
}
