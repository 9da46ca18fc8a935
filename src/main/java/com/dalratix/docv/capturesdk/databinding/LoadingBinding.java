package com.dalratix.docv.capturesdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.dalratix.docv.capturesdk.R;

/**
 * Holds the loading screen root; getRoot returns it.
 */
public final class LoadingBinding {
    public final ConstraintLayout rootView;

    public LoadingBinding(ConstraintLayout rootView, 
                          ProgressBar progressBar) {
        this.rootView = rootView;
    }

    public View getRoot() {
        return rootView;
    }

    public static LoadingBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.loading, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static LoadingBinding bind(View root) {
        return new LoadingBinding((ConstraintLayout) root,
                root.findViewById(R.id.progressBar));
    }
}
