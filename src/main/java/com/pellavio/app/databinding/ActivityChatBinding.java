/*
 * Inflates the activity_chat layout and keeps typed references to its send button, text input,
 * RecyclerView and toolbar under a LinearLayout root. Both inflate overloads end in bind, which
 * looks up the four required children by id in order and builds the binding only when every lookup
 * succeeds. The first missing id is reported by its resource name in a NullPointerException.
 */
package com.pellavio.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputEditText;
import com.pellavio.app.R;

public final class ActivityChatBinding implements ViewBinding {
    private final LinearLayout rootView;

    public final FloatingActionButton btnSend;

    public final TextInputEditText etInput;

    public final RecyclerView rv;

    public final Toolbar toolbar;

    private ActivityChatBinding(LinearLayout rootView, FloatingActionButton btnSend, 
            TextInputEditText etInput, RecyclerView rv, Toolbar toolbar) {
        this.rootView = rootView;
        this.btnSend = btnSend;
        this.etInput = etInput;
        this.rv = rv;
        this.toolbar = toolbar;
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static ActivityChatBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ActivityChatBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // The root is inflated with attach set to false and added by hand afterwards, because
        // inflating with attach true would return the parent, and bind needs the inflated layout
        // root itself.
        View root = inflater.inflate(R.layout.activity_chat, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ActivityChatBinding bind(View rootView) {
        int id;
        // Each failed lookup breaks out of this labeled block with id still set to the view being
        // sought, so the code after the block names exactly that view in its error.
        missingId: {
            id = R.id.btnSend;
            FloatingActionButton btnSend = ViewBindings.findChildViewById(rootView, id);
            if (btnSend == null) {
                break missingId;
            }

            id = R.id.etInput;
            TextInputEditText etInput = ViewBindings.findChildViewById(rootView, id);
            if (etInput == null) {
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

            // The cast assumes the layout's root is a LinearLayout, and throws ClassCastException
            // if it is some other type.
            return new ActivityChatBinding((LinearLayout) rootView, btnSend, etInput, rv,
                    toolbar);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
