/*
 * Binds InsertEmailActivity's email field from the given view source and makes a click on the
 * confirm view call target.confirm(). reset nulls only that field; the click listener stays on its
 * view.
 */
package login;

import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;

import net.midalor.evaristo.R;

public class InsertEmailActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final InsertEmailActivity target, Object source) {
    View view;
    // The description string names the binding that needs this id, so a missing view can be
    // reported by name.
    view = finder.findRequiredView(source, R.id.email, "field 'et_mail'");
    target.et_mail = (EditText) view;
    view = finder.findRequiredView(source, R.id.confirm, "method 'confirm'");
    view.setOnClickListener(new android.view.View.OnClickListener() {
      @Override public void onClick(
        android.view.View p0
      ) {
        target.confirm();
      }
    });
  }

  public static void reset(InsertEmailActivity target) {
    target.et_mail = null;
  }
}
