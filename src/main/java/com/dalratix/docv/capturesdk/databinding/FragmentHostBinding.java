package com.dalratix.docv.capturesdk.databinding;

import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentContainerView;

/**
 * Root of the fragment host layout. getRoot returns the layout passed in.
 */
public final class FragmentHostBinding {
    public final ConstraintLayout rootView;

    public FragmentHostBinding(ConstraintLayout rootView, 
                               FragmentContainerView fragmentContainer) {
        this.rootView = rootView;
    }

    public View getRoot() {
        return rootView;
    }
}
