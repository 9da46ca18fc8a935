/*
 * Wraps the root ConstraintLayout of a loading layout, built from a root and a ProgressBar, and
 * returns that root as a View.
 */
package com.dalratix.docv.capturesdk.databinding;

import android.view.View;
import android.widget.ProgressBar;

import androidx.constraintlayout.widget.ConstraintLayout;

public final class LoadingBinding {
    public final ConstraintLayout rootView;

    public LoadingBinding(ConstraintLayout rootView, 
                          ProgressBar progressBar) {
        this.rootView = rootView;
    }

    public View getRoot() {
        return rootView;
    }
}
