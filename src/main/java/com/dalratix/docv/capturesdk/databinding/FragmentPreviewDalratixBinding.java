/*
 * Holds the preview layout's views, each looked up by id once in the private constructor. inflate
 * is the only way to build a binding: it inflates fragment_preview_dalratix and adds it to the
 * parent only on request. getRoot hands the root ConstraintLayout to the fragment.
 */
package com.dalratix.docv.capturesdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.dalratix.docv.capturesdk.R;
import com.dalratix.docv.capturesdk.common.view.BrandLayout;
import com.dalratix.docv.capturesdk.common.view.CustomToolbar;
import com.dalratix.docv.capturesdk.feature.preview.presentation.ui.PreviewBottomLayout;
import com.dalratix.docv.capturesdk.feature.scanner.presentation.ui.InfoLayout;
import com.google.android.material.card.MaterialCardView;

/**
 * Holds the views of the preview fragment's layout (fragment_preview_dalratix).
 */
public final class FragmentPreviewDalratixBinding {
    public final ConstraintLayout rootView;
    public final CustomToolbar clPreviewToolbar;
    public final ConstraintLayout clImageContainer;
    public final MaterialCardView cvPreviewImage;
    public final ImageView imgPreview;
    public final InfoLayout previewInfoView;
    public final TextView tvNoBarcode;
    public final ImageView ivDbgPreviewScan;
    public final PreviewBottomLayout clPreviewBottom;
    public final BrandLayout brandView;
    public final View uploadBlockerView;
    public final View progressIndicator;
    public final View icSaveImages;

    private FragmentPreviewDalratixBinding(View root) {
        // The cast throws ClassCastException if the layout's root is not a ConstraintLayout.
        rootView = (ConstraintLayout) root;
        // findViewById returns null for an id the layout lacks, and the field then holds null;
        // nothing here checks for it.
        clPreviewToolbar = root.findViewById(R.id.clPreviewToolbar);
        clImageContainer = root.findViewById(R.id.clImageContainer);
        cvPreviewImage = root.findViewById(R.id.cvPreviewImage);
        imgPreview = root.findViewById(R.id.imgPreview);
        previewInfoView = root.findViewById(R.id.previewInfoView);
        tvNoBarcode = root.findViewById(R.id.tvNoBarcode);
        ivDbgPreviewScan = root.findViewById(R.id.ivDbgPreviewScan);
        clPreviewBottom = root.findViewById(R.id.clPreviewBottom);
        brandView = root.findViewById(R.id.brandView);
        uploadBlockerView = root.findViewById(R.id.uploadBlockerView);
        progressIndicator = root.findViewById(R.id.progressIndicator);
        icSaveImages = root.findViewById(R.id.icSaveImages);
    }

    public View getRoot() {
        return rootView;
    }

    public static FragmentPreviewDalratixBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Passing false returns the layout's own root rather than the parent, which the
        // constructor needs; the parent still supplies its layout params.
        View root = inflater.inflate(R.layout.fragment_preview_dalratix, parent, false);
        if (attachToParent) {
            // The parent must be non-null when attachToParent is true; otherwise this throws
            // NullPointerException.
            parent.addView(root);
        }
        return new FragmentPreviewDalratixBinding(root);
    }
}
