/*
 * Holds typed references to a screen built around a WebView, with a ProgressBar and the root
 * ConstraintLayout that getRoot returns. The constructor assigns the views it is given without
 * lookups or checks.
 */
package com.dalratix.docv.capturesdk.databinding;

import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.dalratix.docv.capturesdk.common.view.CustomToolbar;

public final class WebViewBinding {
    public final ConstraintLayout rootView;
    
    public final ProgressBar progressBar;
    
    public final WebView webView;

    public WebViewBinding(ConstraintLayout rootView, 
                          CustomToolbar toolbar, 
                          ProgressBar progressBar, 
                          WebView webView) {
        this.rootView = rootView;
        this.progressBar = progressBar;
        this.webView = webView;
    }

    public View getRoot() {
        return rootView;
    }
}
