/*
 * Inflates the scanner layout and exposes its views as typed fields: the camera PreviewView, a
 * video view and an image view, overlay and frame views, the bottom bar, toolbar and content
 * layout. inflate creates the tree and optionally attaches it, then bind looks up each child by id
 * and passes the results to the constructor in the order it declares.
 */
package com.dalratix.docv.capturesdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.camera.view.PreviewView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.dalratix.docv.capturesdk.R;
import com.dalratix.docv.capturesdk.common.view.CustomToolbar;
import com.dalratix.docv.capturesdk.feature.scanner.presentation.ui.OverlayLayout;
import com.dalratix.docv.capturesdk.feature.scanner.presentation.ui.ScannerBottomLayout;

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
        // The fields are final, so a binding always points at the views of the one tree it was
        // built from, and inflating again yields a new binding.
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

    public static ScannerBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Passing parent with attach false lets the inflater build layout params from the parent,
        // while the addView below attaches the view only when attachToParent asks for it.
        View root = inflater.inflate(R.layout.scanner, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ScannerBinding bind(View root) {
        // findViewById returns null for an id missing from the layout, and that null is stored
        // without a check. The root itself must be a ConstraintLayout or the cast throws. The
        // argument order must match the constructor, because several views share a type.
        return new ScannerBinding((ConstraintLayout) root,
                root.findViewById(R.id.frameView),
                root.findViewById(R.id.bottomLayout),
                root.findViewById(R.id.toolbar),
                root.findViewById(R.id.overlayLayout),
                root.findViewById(R.id.maskView),
                root.findViewById(R.id.progressIndicator),
                root.findViewById(R.id.videoView),
                root.findViewById(R.id.imageView),
                root.findViewById(R.id.previewView),
                root.findViewById(R.id.contentLayout));
    }
}
