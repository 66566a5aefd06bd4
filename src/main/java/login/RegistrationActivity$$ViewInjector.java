/*
 * Binds RegistrationActivity's four text fields (name, email, password and repeated password) from
 * the given source. It also attaches click listeners that call signUp, signUpWithFacebook and
 * terms on the target. Each view is looked up as required, with a description naming the field or
 * method it serves. reset nulls the four fields only; the listeners stay on their views.
 */
package login;

import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;

import net.midalor.evaristo.R;

public class RegistrationActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final RegistrationActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.name, "field 'et_name'");
    target.et_name = (EditText) view;
    view = finder.findRequiredView(source, R.id.email, "field 'et_email'");
    target.et_email = (EditText) view;
    view = finder.findRequiredView(source, R.id.password, "field 'et_pass'");
    target.et_pass = (EditText) view;
    view = finder.findRequiredView(source, R.id.password2, "field 'et_pass2'");
    target.et_pass2 = (EditText) view;
    // The view variable is reused for each lookup. Every listener captures target rather than
    // view, so reassigning view does not change listeners already attached.
    view = finder.findRequiredView(source, R.id.signUp, "method 'signUp'");
    view.setOnClickListener(new android.view.View.OnClickListener() {
      @Override public void onClick(
        android.view.View p0
      ) {
        target.signUp();
      }
    });
    view = finder.findRequiredView(source, R.id.signUpfacebook, "method 'signUpWithFacebook'");
    view.setOnClickListener(new android.view.View.OnClickListener() {
      @Override public void onClick(
        android.view.View p0
      ) {
        target.signUpWithFacebook();
      }
    });
    view = finder.findRequiredView(source, R.id.termsandconditionss, "method 'terms'");
    view.setOnClickListener(new android.view.View.OnClickListener() {
      @Override public void onClick(
        android.view.View p0
      ) {
        target.terms();
      }
    });
  }

  /**
   * The fields are nulled in the same order they were bound, so the activity no longer holds those
   * EditText references.
   */
  public static void reset(RegistrationActivity target) {
    target.et_name = null;
    target.et_email = null;
    target.et_pass = null;
    target.et_pass2 = null;
  }
}
