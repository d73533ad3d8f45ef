/*
 * Maps the activity_group_info layout onto typed references for two plain Buttons, a RecyclerView
 * and a toolbar, with a LinearLayout as root. inflate creates the tree and delegates to bind,
 * which resolves the four ids in order and returns a binding only if all are found. Otherwise it
 * throws a NullPointerException carrying the first missing view's resource name.
 */
package com.pellavio.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pellavio.app.R;

public final class ActivityGroupInfoBinding implements ViewBinding {
    private final LinearLayout rootView;

    public final Button btnAdd;

    public final Button btnLeave;

    public final RecyclerView rv;

    public final Toolbar toolbar;

    private ActivityGroupInfoBinding(LinearLayout rootView, Button btnAdd, Button btnLeave,
            RecyclerView rv, Toolbar toolbar) {
        this.rootView = rootView;
        this.btnAdd = btnAdd;
        this.btnLeave = btnLeave;
        this.rv = rv;
        this.toolbar = toolbar;
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static ActivityGroupInfoBinding inflate(LayoutInflater inflater) {
        // Produces a detached tree: with a null parent, no container supplies layout params and
        // nothing is attached.
        return inflate(inflater, null, false);
    }

    public static ActivityGroupInfoBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_group_info, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ActivityGroupInfoBinding bind(View rootView) {
        int id;
        missingId: {
            // Lookups search rootView through ViewBindings.findChildViewById, and this order
            // decides which id is reported when several are missing: btnAdd is checked first.
            id = R.id.btnAdd;
            Button btnAdd = ViewBindings.findChildViewById(rootView, id);
            if (btnAdd == null) {
                break missingId;
            }

            id = R.id.btnLeave;
            Button btnLeave = ViewBindings.findChildViewById(rootView, id);
            if (btnLeave == null) {
                break missingId;
            }

            id = R.id.rv;
            RecyclerView rv = ViewBindings.findChildViewById(rootView, id);
            if (rv == null) {
                break missingId;
            }

            id = R.id.toolbar;
            Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
            if (toolbar == null) {
                break missingId;
            }

            // The cast to LinearLayout fails with ClassCastException if the layout's top element
            // changes type.
            return new ActivityGroupInfoBinding((LinearLayout) rootView, btnAdd, btnLeave, rv,
                    toolbar);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
