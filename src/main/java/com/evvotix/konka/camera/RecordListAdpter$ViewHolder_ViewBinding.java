/*
 * Binds the TextView with id time in a list row to the text field of a
 * RecordListAdpter.ViewHolder, and unbind() releases it again. A second unbind throws
 * IllegalStateException, because the first one nulls target.
 */
package com.evvotix.konka.camera;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvotix.konka.R;

public class RecordListAdpter$ViewHolder_ViewBinding implements Unbinder {
  private RecordListAdpter.ViewHolder target;

  @UiThread
  public RecordListAdpter$ViewHolder_ViewBinding(RecordListAdpter.ViewHolder target,
      View source) {
    this.target = target;

    // Throws when the row has no TextView with this id; the quoted field name then appears in the
    // error.
    target.text = Utils.findRequiredViewAsType(source, R.id.time, "field 'text'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RecordListAdpter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.text = null;
  }
}
