/*
 * Connects SettingsActivity to its layout. inject looks up each view by id in source through
 * finder and stores it in the activity's package-visible fields. It then attaches click listeners
 * that call the matching on…Clicked handler on target. reset clears the view fields again.
 */
package settings;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import net.midalor.evaristo.R;

public class SettingsActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final SettingsActivity target, Object source) {
    View view;
    // findRequiredView fails when the id is absent from source. The description string names the
    // field or method so the error points at what needs that view.
    view = finder.findRequiredView(source, R.id.name, "field 'name'");
    target.name = (TextView) view;
    view = finder.findRequiredView(source, R.id.email, "field 'email'");
    target.email = (TextView) view;
    view = finder.findRequiredView(source, R.id.facebook_connect, "field 'img_connect_facebook'");
    target.img_connect_facebook = (ImageView) view;
    view = finder.findRequiredView(source, R.id.user_avatar, "field 'img_useravatar'");
    target.img_useravatar = (ImageView) view;
    view = finder.findRequiredView(source, R.id.face_desc, "field 'txt_face_desc'");
    target.txt_face_desc = (TextView) view;
    view = finder.findRequiredView(source, R.id.version, "field 'txt_version'");
    target.txt_version = (TextView) view;
    // facebook_info, terms, opensource, help and logout are used only as click targets and are
    // never stored in fields.
    view = finder.findRequiredView(source, R.id.facebook_info, "method 'onConnectClicked'");
    view.setOnClickListener(
      new View.OnClickListener() {
        public void onClick(
          android.view.View p0
        ) {
          // The listener ignores the clicked view and always calls the same handler on target.
          target.onConnectClicked();
        }
      });
    view = finder.findRequiredView(source, R.id.termsandconditionss, "method 'onTermsClicked'");
    view.setOnClickListener(
      new View.OnClickListener() {
        public void onClick(
          android.view.View p0
        ) {
          target.onTermsClicked();
        }
      });
    view = finder.findRequiredView(source, R.id.opensource, "method 'onOpenSourceClicked'");
    view.setOnClickListener(
      new View.OnClickListener() {
        public void onClick(
          android.view.View p0
        ) {
          target.onOpenSourceClicked();
        }
      });
    view = finder.findRequiredView(source, R.id.help, "method 'onHelpClicked'");
    view.setOnClickListener(
      new View.OnClickListener() {
        public void onClick(
          android.view.View p0
        ) {
          target.onHelpClicked();
        }
      });
    view = finder.findRequiredView(source, R.id.logout, "method 'onLogoutClicked'");
    view.setOnClickListener(
      new View.OnClickListener() {
        public void onClick(
          android.view.View p0
        ) {
          target.onLogoutClicked();
        }
      });
  }

  /**
   * Only the stored view fields are nulled. Click listeners already attached to the views stay in
   * place.
   */
  public static void reset(SettingsActivity target) {
    target.name = null;
    target.email = null;
    target.img_connect_facebook = null;
    target.img_useravatar = null;
    target.txt_face_desc = null;
    target.txt_version = null;
  }
}
