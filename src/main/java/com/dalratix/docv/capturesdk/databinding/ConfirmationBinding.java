/*
 * Holds view references for a confirmation layout, so callers reach its root, retake and confirm
 * buttons and toolbar through typed fields instead of repeated lookups.
 */
package com.dalratix.docv.capturesdk.databinding;

import android.view.View;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import com.dalratix.docv.capturesdk.common.view.CustomToolbar;

public final class ConfirmationBinding {
    public final ConstraintLayout rootView;
    
    public final AppCompatButton retakeButton;
    
    public final AppCompatButton confirmButton;
    
    public final CustomToolbar toolbar;

    /**
     * Only assigns references and does no lookup or null check, so the views passed in must
     * already come from an inflated layout.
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

    /**
     * Returns the root widened to View for APIs that expect a plain View.
     */
    public View getRoot() {
        return rootView;
    }
}
