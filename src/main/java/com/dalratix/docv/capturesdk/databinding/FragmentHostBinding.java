/*
 * Inflates the fragment_host layout and wraps its root ConstraintLayout. inflate creates the view
 * tree and optionally adds it to a parent, then bind builds the binding from that tree.
 */
package com.dalratix.docv.capturesdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentContainerView;

import com.dalratix.docv.capturesdk.R;

public final class FragmentHostBinding {
    public final ConstraintLayout rootView;

    public FragmentHostBinding(ConstraintLayout rootView, 
                               FragmentContainerView fragmentContainer) {
        this.rootView = rootView;
    }

    public View getRoot() {
        return rootView;
    }

    public static FragmentHostBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflating with the parent but attach false lets the inflater build layout params from
        // the parent, leaving the addView below as the only place the view is attached.
        View root = inflater.inflate(R.layout.fragment_host, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static FragmentHostBinding bind(View root) {
        // The root must be a ConstraintLayout, or the cast throws ClassCastException.
        return new FragmentHostBinding((ConstraintLayout) root,
                root.findViewById(R.id.fragmentContainer));
    }
}
