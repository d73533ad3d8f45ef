/*
 * Exposes the text and time TextViews of an outgoing-message row. Unlike the incoming row, no
 * sender view is looked up. bind throws if either view is missing.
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

// Pure-code ViewBinding для item_msg_out.xml.
public final class ItemMsgOutBinding implements ViewBinding {
  @NonNull private final LinearLayout rootView;

  @NonNull public final TextView tvText;
  @NonNull public final TextView tvTime;

  private ItemMsgOutBinding(@NonNull LinearLayout rootView,
      @NonNull TextView tvText, @NonNull TextView tvTime) {
    this.rootView = rootView;
    this.tvText = tvText;
    this.tvTime = tvTime;
  }

  @Override @NonNull public LinearLayout getRoot() { return rootView; }

  @NonNull public static ItemMsgOutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull public static ItemMsgOutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent may be null only when attachToParent is false, since addView is then skipped.
    View root = inflater.inflate(com.pellavio.app.R.layout.item_msg_out, parent, false);
    if (attachToParent) parent.addView(root);
    return bind(root);
  }

  @NonNull public static ItemMsgOutBinding bind(@NonNull View rootView) {
    int id;
    // If tvText is missing, the break skips the tvTime lookup, so the message names tvText.
    missingId: {
      id = com.pellavio.app.R.id.tvText;
      TextView tvText = ViewBindings.findChildViewById(rootView, id);
      if (tvText == null) break missingId;

      id = com.pellavio.app.R.id.tvTime;
      TextView tvTime = ViewBindings.findChildViewById(rootView, id);
      if (tvTime == null) break missingId;

      return new ItemMsgOutBinding((LinearLayout) rootView, tvText, tvTime);
    }
    throw new NullPointerException("Missing required view with ID: "
        + rootView.getResources().getResourceName(id));
  }
}
