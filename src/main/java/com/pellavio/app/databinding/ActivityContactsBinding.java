/*
 * Ties the activity_contacts layout to typed fields: an add button, a phone input, a RecyclerView
 * and a toolbar inside a LinearLayout root. Callers either inflate a fresh tree or bind an
 * existing one, and both paths go through bind. bind checks btnAdd, etPhone, rv and toolbar in
 * that order and throws a NullPointerException with the resource name of the first one absent.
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

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.pellavio.app.R;

/**
 * Holds references only; every field is final, and nothing here reads or changes the views after
 * construction.
 */
public final class ActivityContactsBinding implements ViewBinding {
    private final LinearLayout rootView;

    public final MaterialButton btnAdd;

    public final TextInputEditText etPhone;

    public final RecyclerView rv;

    public final Toolbar toolbar;

    private ActivityContactsBinding(LinearLayout rootView, MaterialButton btnAdd,
            TextInputEditText etPhone, RecyclerView rv, Toolbar toolbar) {
        this.rootView = rootView;
        this.btnAdd = btnAdd;
        this.etPhone = etPhone;
        this.rv = rv;
        this.toolbar = toolbar;
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static ActivityContactsBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ActivityContactsBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_contacts, parent, false);
        if (attachToParent) {
            // parent must be non-null whenever attachToParent is true, or this call throws.
            parent.addView(root);
        }
        return bind(root);
    }

    public static ActivityContactsBinding bind(View rootView) {
        int id;
        // On the first null lookup control jumps past the constructor call, so id identifies the
        // missing view; for example, a layout without etPhone fails after btnAdd succeeds, and the
        // message names etPhone.
        missingId: {
            id = R.id.btnAdd;
            MaterialButton btnAdd = ViewBindings.findChildViewById(rootView, id);
            if (btnAdd == null) {
                break missingId;
            }

            id = R.id.etPhone;
            TextInputEditText etPhone = ViewBindings.findChildViewById(rootView, id);
            if (etPhone == null) {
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

            return new ActivityContactsBinding((LinearLayout) rootView, btnAdd, etPhone, rv,
                    toolbar);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
