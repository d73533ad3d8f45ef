/*
 * Binds a contact-picker row: a CheckBox and three TextViews held in final fields. inflate builds
 * the row from its layout and passes the root to bind. bind checks all four views and throws on
 * the first one missing, so each field is set once an object exists.
 */
package com.pellavio.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

// Pure-code ViewBinding для item_pick_contact.xml.
public final class ItemPickContactBinding implements ViewBinding {
  /**
   * Also returned by getRoot; its type depends on the cast in bind succeeding.
   */
  @NonNull private final LinearLayout rootView;

  @NonNull public final CheckBox chkPick;
  @NonNull public final TextView tvAvatar;
  @NonNull public final TextView tvLast;
  @NonNull public final TextView tvName;

  private ItemPickContactBinding(@NonNull LinearLayout rootView,
      @NonNull CheckBox chkPick, @NonNull TextView tvAvatar,
      @NonNull TextView tvLast, @NonNull TextView tvName) {
    this.rootView = rootView; this.chkPick = chkPick; this.tvAvatar = tvAvatar;
    this.tvLast = tvLast; this.tvName = tvName;
  }

  @Override @NonNull public LinearLayout getRoot() { return rootView; }

  @NonNull public static ItemPickContactBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }
  @NonNull public static ItemPickContactBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is left to the following line; passing parent here only affects the layout params
    // of the new root.
    View root = inflater.inflate(com.pellavio.app.R.layout.item_pick_contact, parent, false);
    if (attachToParent) parent.addView(root);
    return bind(root);
  }

  @NonNull public static ItemPickContactBinding bind(@NonNull View rootView) {
    int id;
    // Labeled block used as an early exit: any null lookup breaks out with id naming that view,
    // and control falls through to the throw.
    missingId: {
      id = com.pellavio.app.R.id.chkPick;
      CheckBox chkPick = ViewBindings.findChildViewById(rootView, id);
      if (chkPick == null) break missingId;

      id = com.pellavio.app.R.id.tvAvatar;
      TextView tvAvatar = ViewBindings.findChildViewById(rootView, id);
      if (tvAvatar == null) break missingId;

      id = com.pellavio.app.R.id.tvLast;
      TextView tvLast = ViewBindings.findChildViewById(rootView, id);
      if (tvLast == null) break missingId;

      id = com.pellavio.app.R.id.tvName;
      TextView tvName = ViewBindings.findChildViewById(rootView, id);
      if (tvName == null) break missingId;

      // Field order matches the constructor's parameter order; the cast throws ClassCastException
      // if the root is not a LinearLayout.
      return new ItemPickContactBinding((LinearLayout) rootView, chkPick, tvAvatar, tvLast, tvName);
    }
    throw new NullPointerException("Missing required view with ID: "
        + rootView.getResources().getResourceName(id));
  }
}
