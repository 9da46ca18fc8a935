/*
 * Holds typed references to a review screen's views: a root ConstraintLayout, primary and
 * secondary buttons, an image, a progress bar and five text views. The constructor receives views
 * already resolved from an inflated layout, including containers, a scroll view, guidelines and
 * table rows, and assigns them without lookups or checks. getRoot returns the root.
 */
package com.dalratix.docv.capturesdk.databinding;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TableRow;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.core.widget.NestedScrollView;

public final class ReviewBinding {
    public final ConstraintLayout rootView;
    
    public final AppCompatButton primaryButton;
    
    public final AppCompatButton secondaryButton;
    
    public final AppCompatImageView imageView;
    
    public final ProgressBar progressBar;
    
    /**
     * titleText, bodyText, hintText, statusText and footerText are independent text views, so
     * setting one leaves the others unchanged.
     */
    public final AppCompatTextView titleText;
    
    public final AppCompatTextView bodyText;
    
    public final AppCompatTextView hintText;
    
    public final AppCompatTextView statusText;
    
    public final AppCompatTextView footerText;

    /**
     * Arguments are matched purely by position. Since several parameters share a type, swapping
     * two AppCompatTextView, ConstraintLayout or Guideline arguments still compiles but binds the
     * wrong views.
     */
    public ReviewBinding(ConstraintLayout rootView, 
                         AppCompatButton primaryButton, 
                         AppCompatButton secondaryButton, 
                         ConstraintLayout containerLayout, 
                         NestedScrollView scrollView, 
                         ConstraintLayout scrollContentLayout, 
                         Guideline startGuideline, 
                         Guideline endGuideline, 
                         AppCompatImageView imageView, 
                         ProgressBar progressBar, 
                         TableRow firstRow, 
                         TableRow secondRow, 
                         TableLayout tableLayout, 
                         AppCompatTextView titleText, 
                         AppCompatTextView bodyText, 
                         AppCompatTextView hintText, 
                         AppCompatTextView statusText, 
                         AppCompatTextView detailText, 
                         AppCompatTextView footerText, 
                         AppCompatTextView noteText) {
        this.rootView = rootView;
        this.primaryButton = primaryButton;
        this.secondaryButton = secondaryButton;
        this.imageView = imageView;
        this.progressBar = progressBar;
        this.titleText = titleText;
        this.bodyText = bodyText;
        this.hintText = hintText;
        this.statusText = statusText;
        this.footerText = footerText;
    }

    public View getRoot() {
        return rootView;
    }
}
