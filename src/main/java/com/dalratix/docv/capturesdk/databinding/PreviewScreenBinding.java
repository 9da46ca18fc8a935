/*
 * Gathers typed references to the views of a preview screen: branding and content layouts, the
 * bottom bar, toolbar, a card with three image slots, an info panel, a circular progress
 * indicator, a message text and a divider. The constructor receives each view already resolved and
 * stores it in a final field, and getRoot exposes the outer ConstraintLayout.
 */
package com.dalratix.docv.capturesdk.databinding;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.dalratix.docv.capturesdk.common.view.BrandLayout;
import com.dalratix.docv.capturesdk.common.view.CustomToolbar;
import com.dalratix.docv.capturesdk.feature.preview.presentation.ui.PreviewBottomLayout;
import com.dalratix.docv.capturesdk.feature.scanner.presentation.ui.InfoLayout;

public final class PreviewScreenBinding {
    /**
     * The outermost view of the screen, and the one getRoot returns.
     */
    public final ConstraintLayout rootView;
    
    public final BrandLayout brandLayout;
    
    public final ConstraintLayout contentLayout;
    
    public final PreviewBottomLayout bottomLayout;
    
    public final CustomToolbar toolbar;
    
    public final MaterialCardView cardView;
    
    /**
     * primaryImage, secondaryImage and tertiaryImage are three separate image views, so setting a
     * picture in one leaves the other two unchanged.
     */
    public final AppCompatImageView primaryImage;
    
    public final AppCompatImageView secondaryImage;
    
    public final AppCompatImageView tertiaryImage;
    
    public final InfoLayout infoLayout;
    
    public final CircularProgressIndicator progressIndicator;
    
    public final AppCompatTextView messageText;
    
    public final View divider;

    /**
     * Performs no lookup or validation: a null argument is stored as null and only fails when that
     * field is dereferenced.
     */
    public PreviewScreenBinding(ConstraintLayout rootView, 
                                BrandLayout brandLayout, 
                                ConstraintLayout contentLayout, 
                                PreviewBottomLayout bottomLayout, 
                                ConstraintLayout previewLayout, 
                                CustomToolbar toolbar, 
                                MaterialCardView cardView, 
                                AppCompatImageView primaryImage, 
                                AppCompatImageView secondaryImage, 
                                AppCompatImageView tertiaryImage, 
                                InfoLayout infoLayout, 
                                CircularProgressIndicator progressIndicator, 
                                AppCompatTextView messageText, 
                                View divider) {
        this.rootView = rootView;
        this.brandLayout = brandLayout;
        this.contentLayout = contentLayout;
        this.bottomLayout = bottomLayout;
        this.toolbar = toolbar;
        this.cardView = cardView;
        this.primaryImage = primaryImage;
        this.secondaryImage = secondaryImage;
        this.tertiaryImage = tertiaryImage;
        this.infoLayout = infoLayout;
        this.progressIndicator = progressIndicator;
        this.messageText = messageText;
        this.divider = divider;
    }

    /**
     * Returns the same ConstraintLayout held in rootView, typed as View.
     */
    public View getRoot() {
        return rootView;
    }
}
