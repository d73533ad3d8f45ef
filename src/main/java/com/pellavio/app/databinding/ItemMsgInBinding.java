/*
 * Exposes the sender, text and time TextViews of an incoming-message row as final fields. inflate
 * creates the row and bind looks up the three views; a missing one makes bind throw, naming its
 * id.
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

// Pure-code ViewBinding для item_msg_in.xml.
public final class ItemMsgInBinding implements ViewBinding {
  @NonNull private final LinearLayout rootView;

  @NonNull public final TextView tvSender;
  @NonNull public final TextView tvText;
  @NonNull public final TextView tvTime;

  private ItemMsgInBinding(@NonNull LinearLayout rootView,
      @NonNull TextView tvSender, @NonNull TextView tvText, @NonNull TextView tvTime) {
    this.rootView = rootView;
    this.tvSender = tvSender;
    this.tvText = tvText;
    this.tvTime = tvTime;
  }

  @Override @NonNull public LinearLayout getRoot() { return rootView; }

  @NonNull public static ItemMsgInBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull public static ItemMsgInBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // When parent is given, it supplies the layout params even if the row is not attached;
    // attachToParent true with a null parent throws in addView.
    View root = inflater.inflate(com.pellavio.app.R.layout.item_msg_in, parent, false);
    if (attachToParent) parent.addView(root);
    return bind(root);
  }

  @NonNull public static ItemMsgInBinding bind(@NonNull View rootView) {
    int id;
    // Each break exits with id set to the view that was not found, in the order tvSender, tvText,
    // tvTime.
    missingId: {
      id = com.pellavio.app.R.id.tvSender;
      TextView tvSender = ViewBindings.findChildViewById(rootView, id);
      if (tvSender == null) break missingId;

      id = com.pellavio.app.R.id.tvText;
      TextView tvText = ViewBindings.findChildViewById(rootView, id);
      if (tvText == null) break missingId;

      id = com.pellavio.app.R.id.tvTime;
      TextView tvTime = ViewBindings.findChildViewById(rootView, id);
      if (tvTime == null) break missingId;

      // The cast requires the row's root to be a LinearLayout.
      return new ItemMsgInBinding((LinearLayout) rootView, tvSender, tvText, tvTime);
    }
    throw new NullPointerException("Missing required view with ID: "
        + rootView.getResources().getResourceName(id));
  }
}
