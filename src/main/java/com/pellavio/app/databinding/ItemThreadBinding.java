/*
 * Holds the five TextViews of a conversation-list row: avatar, badge, last message, name and time.
 * inflate creates the row and bind resolves each view by id. If any of the five cannot be found,
 * bind throws, so an instance always carries all five.
 */
package com.pellavio.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

// Pure-code ViewBinding для item_thread.xml.
public final class ItemThreadBinding implements ViewBinding {
  /**
   * The row's root, typed as LinearLayout for getRoot callers.
   */
  @NonNull private final LinearLayout rootView;

  @NonNull public final TextView tvAvatar;
  @NonNull public final TextView tvBadge;
  @NonNull public final TextView tvLast;
  @NonNull public final TextView tvName;
  @NonNull public final TextView tvTime;

  private ItemThreadBinding(@NonNull LinearLayout rootView,
      @NonNull TextView tvAvatar, @NonNull TextView tvBadge, @NonNull TextView tvLast,
      @NonNull TextView tvName, @NonNull TextView tvTime) {
    this.rootView = rootView;
    this.tvAvatar = tvAvatar;
    this.tvBadge = tvBadge;
    this.tvLast = tvLast;
    this.tvName = tvName;
    this.tvTime = tvTime;
  }

  @Override @NonNull public LinearLayout getRoot() { return rootView; }

  @NonNull public static ItemThreadBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull public static ItemThreadBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToParent true, parent must be non-null or addView throws NullPointerException.
    View root = inflater.inflate(com.pellavio.app.R.layout.item_thread, parent, false);
    if (attachToParent) parent.addView(root);
    return bind(root);
  }

  @NonNull public static ItemThreadBinding bind(@NonNull View rootView) {
    int id;
    // id is updated before every lookup; if tvAvatar and tvBadge resolve but tvLast does not, id
    // equals the tvLast id when the block is left.
    missingId: {
      id = com.pellavio.app.R.id.tvAvatar;
      TextView tvAvatar = ViewBindings.findChildViewById(rootView, id);
      if (tvAvatar == null) break missingId;

      id = com.pellavio.app.R.id.tvBadge;
      TextView tvBadge = ViewBindings.findChildViewById(rootView, id);
      if (tvBadge == null) break missingId;

      id = com.pellavio.app.R.id.tvLast;
      TextView tvLast = ViewBindings.findChildViewById(rootView, id);
      if (tvLast == null) break missingId;

      id = com.pellavio.app.R.id.tvName;
      TextView tvName = ViewBindings.findChildViewById(rootView, id);
      if (tvName == null) break missingId;

      id = com.pellavio.app.R.id.tvTime;
      TextView tvTime = ViewBindings.findChildViewById(rootView, id);
      if (tvTime == null) break missingId;

      return new ItemThreadBinding((LinearLayout) rootView, tvAvatar, tvBadge,
          tvLast, tvName, tvTime);
    }
    // Thrown only after a break; a successful bind returns inside the block and never reaches this
    // line.
    throw new NullPointerException("Missing required view with ID: "
        + rootView.getResources().getResourceName(id));
  }
}
