/*
 * Binds the activity_login layout, rooted at a ConstraintLayout, to ten typed fields: two
 * MaterialButtons, three TextInputEditTexts, the LinearLayout otpBox, two TextInputLayouts and two
 * TextViews. The inflate overloads create the tree and pass its root to bind, which looks up each
 * required child by id in a fixed order. A binding is built only when all ten are present. The
 * first missing one stops the lookup and is named in a NullPointerException.
 */
package com.pellavio.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.pellavio.app.R;

public final class ActivityLoginBinding implements ViewBinding {
    /**
     * Returned by getRoot with its ConstraintLayout type kept, so callers get the concrete layout
     * class without a cast.
     */
    private final ConstraintLayout rootView;

    public final MaterialButton btnRequestOtp;

    public final MaterialButton btnVerify;

    public final TextInputEditText etName;

    public final TextInputEditText etOtp;

    public final TextInputEditText etPhone;

    /**
     * Typed as a LinearLayout container; bind finds it from rootView like every other field, not
     * through another lookup.
     */
    public final LinearLayout otpBox;

    public final TextInputLayout tilName;

    public final TextInputLayout tilPhone;

    public final TextView tvSub;

    public final TextView tvTitle;

    /**
     * Private so that a binding can only come from bind, which null-checks every argument before
     * calling it.
     */
    private ActivityLoginBinding(ConstraintLayout rootView, MaterialButton btnRequestOtp,
            MaterialButton btnVerify, TextInputEditText etName, TextInputEditText etOtp,
            TextInputEditText etPhone, LinearLayout otpBox, TextInputLayout tilName,
            TextInputLayout tilPhone, TextView tvSub, TextView tvTitle) {
        this.rootView = rootView;
        this.btnRequestOtp = btnRequestOtp;
        this.btnVerify = btnVerify;
        this.etName = etName;
        this.etOtp = etOtp;
        this.etPhone = etPhone;
        this.otpBox = otpBox;
        this.tilName = tilName;
        this.tilPhone = tilPhone;
        this.tvSub = tvSub;
        this.tvTitle = tvTitle;
    }

    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }

    public static ActivityLoginBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ActivityLoginBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // attach is always false here; when attachment is requested, the root is added to the
        // parent explicitly so that bind still receives the inflated root rather than the parent.
        View root = inflater.inflate(R.layout.activity_login, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ActivityLoginBinding bind(View rootView) {
        int id;
        // Each step assigns id before its lookup so that a break leaves id pointing at the failing
        // view; with ten checks, a layout lacking tvTitle passes nine lookups and then reports
        // tvTitle.
        missingId: {
            id = R.id.btnRequestOtp;
            MaterialButton btnRequestOtp = ViewBindings.findChildViewById(rootView, id);
            if (btnRequestOtp == null) {
                break missingId;
            }

            id = R.id.btnVerify;
            MaterialButton btnVerify = ViewBindings.findChildViewById(rootView, id);
            if (btnVerify == null) {
                break missingId;
            }

            id = R.id.etName;
            TextInputEditText etName = ViewBindings.findChildViewById(rootView, id);
            if (etName == null) {
                break missingId;
            }

            id = R.id.etOtp;
            TextInputEditText etOtp = ViewBindings.findChildViewById(rootView, id);
            if (etOtp == null) {
                break missingId;
            }

            id = R.id.etPhone;
            TextInputEditText etPhone = ViewBindings.findChildViewById(rootView, id);
            if (etPhone == null) {
                break missingId;
            }

            id = R.id.otpBox;
            LinearLayout otpBox = ViewBindings.findChildViewById(rootView, id);
            if (otpBox == null) {
                break missingId;
            }

            id = R.id.tilName;
            TextInputLayout tilName = ViewBindings.findChildViewById(rootView, id);
            if (tilName == null) {
                break missingId;
            }

            id = R.id.tilPhone;
            TextInputLayout tilPhone = ViewBindings.findChildViewById(rootView, id);
            if (tilPhone == null) {
                break missingId;
            }

            id = R.id.tvSub;
            TextView tvSub = ViewBindings.findChildViewById(rootView, id);
            if (tvSub == null) {
                break missingId;
            }

            id = R.id.tvTitle;
            TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
            if (tvTitle == null) {
                break missingId;
            }

            return new ActivityLoginBinding((ConstraintLayout) rootView, btnRequestOtp, btnVerify,
                    etName, etOtp, etPhone, otpBox, tilName, tilPhone, tvSub, tvTitle);
        }
        // getResourceName resolves the numeric id back to its name for the message; the exception
        // type is NullPointerException even though the cause is a missing view.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
