package com.victor.loading.rotate;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;

// Stand-in for the RotateLoading widget, which no registry serves: Android's own spinning
// ProgressBar, shown by start() and hidden by stop().
public class RotateLoading extends ProgressBar {

    public RotateLoading(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void start() {
        setVisibility(View.VISIBLE);
    }

    public void stop() {
        setVisibility(View.GONE);
    }
}
