/*
 * Gives a screen direct, typed access to the views of the new-group layout through final fields.
 * Either inflate overload builds the view tree and passes its root to bind. bind finds seven
 * required child views by id and hands them, with the root, to the private constructor. If any
 * child is absent, bind throws instead of returning a partial object, so every public field is
 * non-null once an instance exists.
 */
package com.pellavio.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

// Pure-code ViewBinding для activity_new_group.xml.
public final class ActivityNewGroupBinding implements ViewBinding {
  /**
   * Returned by getRoot; bind casts the root to LinearLayout, so a root of another type fails with
   * ClassCastException.
   */
  @NonNull private final LinearLayout rootView;

  @NonNull public final Button btnAddPhone;
  @NonNull public final Button btnCreate;
  @NonNull public final EditText etAddPhone;
  @NonNull public final EditText etGroupName;
  @NonNull public final RecyclerView rv;
  @NonNull public final Toolbar toolbar;
  @NonNull public final TextView tvCount;

  private ActivityNewGroupBinding(@NonNull LinearLayout rootView,
      @NonNull Button btnAddPhone, @NonNull Button btnCreate,
      @NonNull EditText etAddPhone, @NonNull EditText etGroupName,
      @NonNull RecyclerView rv, @NonNull Toolbar toolbar, @NonNull TextView tvCount) {
    this.rootView = rootView; this.btnAddPhone = btnAddPhone; this.btnCreate = btnCreate;
    this.etAddPhone = etAddPhone; this.etGroupName = etGroupName; this.rv = rv;
    this.toolbar = toolbar; this.tvCount = tvCount;
  }

  @Override @NonNull public LinearLayout getRoot() { return rootView; }

  @NonNull public static ActivityNewGroupBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }
  @NonNull public static ActivityNewGroupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed with attach set to false, so the inflater can take layout params from
    // the parent while the next line decides whether to attach; with attachToParent true, parent
    // must be non-null or addView throws.
    View root = inflater.inflate(com.pellavio.app.R.layout.activity_new_group, parent, false);
    if (attachToParent) parent.addView(root);
    return bind(root);
  }

  @NonNull public static ActivityNewGroupBinding bind(@NonNull View rootView) {
    int id;
    // id is assigned before each lookup so that, when a break leaves this labeled block, it still
    // holds the first id not found; with btnAddPhone present and btnCreate absent, the message
    // names btnCreate.
    missingId: {
      id = com.pellavio.app.R.id.btnAddPhone;
      Button btnAddPhone = ViewBindings.findChildViewById(rootView, id);
      if (btnAddPhone == null) break missingId;

      id = com.pellavio.app.R.id.btnCreate;
      Button btnCreate = ViewBindings.findChildViewById(rootView, id);
      if (btnCreate == null) break missingId;

      id = com.pellavio.app.R.id.etAddPhone;
      EditText etAddPhone = ViewBindings.findChildViewById(rootView, id);
      if (etAddPhone == null) break missingId;

      id = com.pellavio.app.R.id.etGroupName;
      EditText etGroupName = ViewBindings.findChildViewById(rootView, id);
      if (etGroupName == null) break missingId;

      id = com.pellavio.app.R.id.rv;
      RecyclerView rv = ViewBindings.findChildViewById(rootView, id);
      if (rv == null) break missingId;

      id = com.pellavio.app.R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) break missingId;

      id = com.pellavio.app.R.id.tvCount;
      TextView tvCount = ViewBindings.findChildViewById(rootView, id);
      if (tvCount == null) break missingId;

      // Reached only when all seven lookups returned non-null.
      return new ActivityNewGroupBinding((LinearLayout) rootView, btnAddPhone, btnCreate,
          etAddPhone, etGroupName, rv, toolbar, tvCount);
    }
    throw new NullPointerException("Missing required view with ID: "
        + rootView.getResources().getResourceName(id));
  }
}
