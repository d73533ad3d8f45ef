/*
 * Binds the settings layout's six required child views, a MaterialButton, a Toolbar and four
 * TextViews, to public final fields. The inflate overloads create the tree from the layout and
 * forward its root to bind. bind either returns a fully populated instance or throws naming the
 * first missing view, so callers never see a null field.
 */
package com.pellavio.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

// Pure-code ViewBinding for activity_settings.xml.
public final class ActivitySettingsBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot, which returns the LinearLayout type rather than
   * plain View.
   */
  @NonNull private final LinearLayout rootView;

  @NonNull public final MaterialButton btnPanic;
  @NonNull public final Toolbar toolbar;
  @NonNull public final TextView tvApi;
  @NonNull public final TextView tvName;
  @NonNull public final TextView tvPhone;
  @NonNull public final TextView tvVersion;

  private ActivitySettingsBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton btnPanic, @NonNull Toolbar toolbar,
      @NonNull TextView tvApi, @NonNull TextView tvName,
      @NonNull TextView tvPhone, @NonNull TextView tvVersion) {
    this.rootView = rootView;
    this.btnPanic = btnPanic; this.toolbar = toolbar;
    this.tvApi = tvApi; this.tvName = tvName;
    this.tvPhone = tvPhone; this.tvVersion = tvVersion;
  }

  @Override @NonNull public LinearLayout getRoot() { return rootView; }

  @NonNull public static ActivitySettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }
  @NonNull public static ActivitySettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is done separately below, so the inflater only uses parent for layout params; a
    // null parent with attachToParent true throws when addView is called.
    View root = inflater.inflate(com.pellavio.app.R.layout.activity_settings, parent, false);
    if (attachToParent) parent.addView(root);
    return bind(root);
  }

  @NonNull public static ActivitySettingsBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in field order and stop at the first failure; id carries that failure's id out
    // of the block to the throw.
    missingId: {
      id = com.pellavio.app.R.id.btnPanic;
      MaterialButton btnPanic = ViewBindings.findChildViewById(rootView, id);
      if (btnPanic == null) break missingId;

      id = com.pellavio.app.R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) break missingId;

      id = com.pellavio.app.R.id.tvApi;
      TextView tvApi = ViewBindings.findChildViewById(rootView, id);
      if (tvApi == null) break missingId;

      id = com.pellavio.app.R.id.tvName;
      TextView tvName = ViewBindings.findChildViewById(rootView, id);
      if (tvName == null) break missingId;

      id = com.pellavio.app.R.id.tvPhone;
      TextView tvPhone = ViewBindings.findChildViewById(rootView, id);
      if (tvPhone == null) break missingId;

      id = com.pellavio.app.R.id.tvVersion;
      TextView tvVersion = ViewBindings.findChildViewById(rootView, id);
      if (tvVersion == null) break missingId;

      return new ActivitySettingsBinding((LinearLayout) rootView, btnPanic, toolbar,
          tvApi, tvName, tvPhone, tvVersion);
    }
    // getResourceName converts the numeric id into its resource name for the message, using
    // rootView's Resources.
    throw new NullPointerException("Missing required view with ID: "
        + rootView.getResources().getResourceName(id));
  }
}
