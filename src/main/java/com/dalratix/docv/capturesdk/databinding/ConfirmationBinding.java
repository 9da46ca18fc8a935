package com.dalratix.docv.capturesdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import com.dalratix.docv.capturesdk.R;
import com.dalratix.docv.capturesdk.common.view.CustomToolbar;

/**
 * Holds the confirmation screen's views. getRoot returns the root layout.
 */
public final class ConfirmationBinding {
    public final ConstraintLayout rootView;
    
    public final AppCompatButton retakeButton;
    
    public final AppCompatButton confirmButton;
    
    public final CustomToolbar toolbar;

    /**
     * retakeButton and confirmButton share a type, so swapping them compiles and wires each action
     * to the other button. The same holds for the two guidelines.
     */
    public ConfirmationBinding(ConstraintLayout rootView, 
                               AppCompatButton retakeButton, 
                               AppCompatButton confirmButton, 
                               CustomToolbar toolbar, 
                               Guideline startGuideline, 
                               Guideline endGuideline, 
                               AppCompatImageView imageView, 
                               AppCompatTextView titleText) {
        this.rootView = rootView;
        this.retakeButton = retakeButton;
        this.confirmButton = confirmButton;
        this.toolbar = toolbar;
    }

    public View getRoot() {
        return rootView;
    }

    public static ConfirmationBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.confirmation, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ConfirmationBinding bind(View root) {
        return new ConfirmationBinding((ConstraintLayout) root,
                root.findViewById(R.id.retakeButton),
                root.findViewById(R.id.confirmButton),
                root.findViewById(R.id.toolbar),
                root.findViewById(R.id.startGuideline),
                root.findViewById(R.id.endGuideline),
                root.findViewById(R.id.imageView),
                root.findViewById(R.id.titleText));
    }
}
