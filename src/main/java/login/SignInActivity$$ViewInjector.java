/*
 * Wires SignInActivity's views and click handlers through Butter Knife. inject looks up each
 * required view in source, stores the two EditText fields on the target, and attaches listeners
 * that forward clicks on four views to the matching target methods. reset clears only the stored
 * fields. inject must run once the layout exists, which SignInActivity ensures by calling
 * ButterKnife.inject after setContentView.
 */
package login;

import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;

import net.midalor.evaristo.R;

public class SignInActivity$$ViewInjector {
  /**
   * The description string passed with each lookup names the field or method in the error Butter
   * Knife raises when the view is missing from the layout.
   */
  public static void inject(ButterKnife.Finder finder, final SignInActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.email, "field 'email'");
    target.email = (EditText) view;
    view = finder.findRequiredView(source, R.id.password, "field 'password'");
    target.password = (EditText) view;
    view = finder.findRequiredView(source, R.id.login, "method 'login'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.login();
        }
      });
    view = finder.findRequiredView(source, R.id.loginfacebook, "method 'loginFacebook'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.loginFacebook();
        }
      });
    view = finder.findRequiredView(source, R.id.termsandconditionss, "method 'terms'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.terms();
        }
      });
    view = finder.findRequiredView(source, R.id.problems, "method 'problems'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.problems();
        }
      });
  }

  /**
   * Only the two field references are nulled here, so the click listeners stay attached to their
   * views.
   */
  public static void reset(SignInActivity target) {
    target.email = null;
    target.password = null;
  }
}
