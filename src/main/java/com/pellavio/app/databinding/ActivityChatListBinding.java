/*
 * Binds the activity_chat_list layout, whose root is a CoordinatorLayout, to typed fields for an
 * empty-state TextView, a floating action button, a RecyclerView and a toolbar. inflate builds the
 * view tree and hands its root to bind. bind resolves emptyState, fab, rv and toolbar in that
 * order and throws a NullPointerException naming the first id it cannot find, so it never returns
 * a partly built binding.
 */
package com.pellavio.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.pellavio.app.R;

public final class ActivityChatListBinding implements ViewBinding {
    private final CoordinatorLayout rootView;

    public final TextView emptyState;

    public final FloatingActionButton fab;

    public final RecyclerView rv;

    public final Toolbar toolbar;

    private ActivityChatListBinding(CoordinatorLayout rootView, TextView emptyState,
            FloatingActionButton fab, RecyclerView rv, Toolbar toolbar) {
        this.rootView = rootView;
        this.emptyState = emptyState;
        this.fab = fab;
        this.rv = rv;
        this.toolbar = toolbar;
    }

    @Override
    public CoordinatorLayout getRoot() {
        return rootView;
    }

    public static ActivityChatListBinding inflate(LayoutInflater inflater) {
        // With no parent the attach flag must stay false, since the three-argument overload calls
        // parent.addView when it is true.
        return inflate(inflater, null, false);
    }

    public static ActivityChatListBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // The parent is still passed to inflate so the root gets layout params generated for it,
        // while attaching is left to the explicit addView below.
        View root = inflater.inflate(R.layout.activity_chat_list, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ActivityChatListBinding bind(View rootView) {
        int id;
        missingId: {
            id = R.id.emptyState;
            TextView emptyState = ViewBindings.findChildViewById(rootView, id);
            if (emptyState == null) {
                break missingId;
            }

            id = R.id.fab;
            FloatingActionButton fab = ViewBindings.findChildViewById(rootView, id);
            if (fab == null) {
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

            return new ActivityChatListBinding((CoordinatorLayout) rootView, emptyState, fab, rv,
                    toolbar);
        }
        // Reached only through a break, with id holding the lookup that came back null;
        // getResourceName turns it into a readable name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
