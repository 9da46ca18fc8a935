package com.dalratix.docv.capturesdk.databinding;

import android.view.View;
import android.widget.VideoView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.camera.view.PreviewView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.dalratix.docv.capturesdk.common.view.CustomToolbar;
import com.dalratix.docv.capturesdk.feature.scanner.presentation.ui.OverlayLayout;
import com.dalratix.docv.capturesdk.feature.scanner.presentation.ui.ScannerBottomLayout;

/**
 * Holds the scanner screen's views, including the camera preview and video view.
 */
public final class ScannerBinding {
    public final ConstraintLayout rootView;
    
    public final View frameView;
    
    public final ScannerBottomLayout bottomLayout;
    
    public final CustomToolbar toolbar;
    
    public final OverlayLayout overlayLayout;
    
    public final VideoView videoView;
    
    public final AppCompatImageView imageView;
    
    public final PreviewView previewView;
    
    public final ConstraintLayout contentLayout;

    /**
     * frameView and maskView are both View, and rootView and contentLayout are both
     * ConstraintLayout. Swapped arguments compile and bind the wrong view, so keep the declared
     * order.
     */
    public ScannerBinding(ConstraintLayout rootView, 
                          View frameView, 
                          ScannerBottomLayout bottomLayout, 
                          CustomToolbar toolbar, 
                          OverlayLayout overlayLayout, 
                          View maskView, 
                          CircularProgressIndicator progressIndicator, 
                          VideoView videoView, 
                          AppCompatImageView imageView, 
                          PreviewView previewView, 
                          ConstraintLayout contentLayout) {
        this.rootView = rootView;
        this.frameView = frameView;
        this.bottomLayout = bottomLayout;
        this.toolbar = toolbar;
        this.overlayLayout = overlayLayout;
        this.videoView = videoView;
        this.imageView = imageView;
        this.previewView = previewView;
        this.contentLayout = contentLayout;
    }

    public View getRoot() {
        return rootView;
    }
}
