/*
 * Sign-in screen offering email/password login or Facebook login against the session web service.
 * onCreate inflates and binds the layout, creates the Facebook callback manager and prefills the
 * email with the device's primary address. Facebook results come back through onActivityResult,
 * which feeds the callback manager so the callbacks registered on LoginManager fire. Both login
 * paths end in gogogo, which stores the session, opens the tutorial and finishes with result 900.
 * barProgressDialog is shared state: each attempt creates it, and callbacks and gogogo dismiss it.
 */
package login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.gson.Gson;

import connects.FacebookConnect;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import models.timeline.SessionData;

import net.midalor.evaristo.MidalorApplication;
import net.midalor.evaristo.R;

import popups.TermsAndConditions;

import tutorial.TutorialFragmentActivity;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

import utils.AppUtils;
import utils.Email;
import utils.ErrorUtils;
import utils.Logger;
import utils.NavUtils;
import utils.Network;
import utils.Storage;

import webServices.SessionWS;

public class SignInActivity extends Activity {
	/**
	 * Created in onCreate; the same instance is given to every registerCallback call and fed every
	 * activity result, so it must exist before any login button is used.
	 */
	CallbackManager		callbackManager;
	/**
	 * Always this activity, which is why the Crouton calls can cast it to Activity.
	 */
	Context		context;
	/**
	 * Replaced by a new dialog on each attempt; gogogo dismisses it, so gogogo relies on a login
	 * path having created it first.
	 */
	ProgressDialog	barProgressDialog;

	@InjectView(R.id.email)
	EditText	email;

	@InjectView(R.id.password)
	EditText	password;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.singin_activity);

		// Must follow setContentView, because the views are looked up in the inflated layout;
		// until then email and password are null.
		ButterKnife.inject(this);
		getActionBar().hide();

		context = this;

		callbackManager = CallbackManager.Factory.create();

		email.setText(Email.getPrimaryMail(context));
	}

	@Override
	protected void attachBaseContext(final Context newBase) {
		// Wraps the base context with Calligraphy so text views in this screen get its font
		// handling.
		super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Forwarded first so the Facebook SDK can finish a login started by FacebookConnect.login
		// and call the callback registered on LoginManager.
		callbackManager.onActivityResult(requestCode, resultCode, data);

		// A result code of 3500 restarts the Facebook flow with the "email" extra, or with null
		// when that key is absent.
		if (resultCode == 3500) {
			final String email = data.getExtras().getString("email", null);
			loginWithFacebook(email);
		}
	}

	@OnClick(R.id.login)
	public void login() {
		// Only the debug log line is guarded; an exception there does not stop the login.
		try {
			Log.d("FRED", "Login with email: " + email.getText().toString());
		} catch (final Exception e) {
		}

		// network check
		if (!Network.haveNetworkConnection(context)) {
			Toast.makeText(context, "Verifique a sua ligação á internet", Toast.LENGTH_LONG).show();
		} else {
			barProgressDialog = new ProgressDialog(context);
			barProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			barProgressDialog.setMessage("A entrar...");
			barProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			barProgressDialog.setCanceledOnTouchOutside(false);
			// Not cancelable, so the spinner stays until a callback or gogogo dismisses it.
			barProgressDialog.setCancelable(false);
			barProgressDialog.show();

			SessionWS.loginWithEvaristo(email.getText().toString(), password.getText().toString(), new SessionWS.LoginCallback() {
				@Override
				public void onSuccess(final SessionData session) {
					// A session whose settings cannot be read is treated as a failed login; the
					// catch closes the spinner and returns.
					boolean hasFacebook = false;
					try {
						hasFacebook = session.getResponse().getSession_data().getSettings().hasFacebook();
					} catch (final Exception e) {
						barProgressDialog.dismiss();
						Crouton.makeText((Activity) context, "Ocorreu um problema com o login, por favor tente mais tarde ou contacte-nos", Style.ALERT)
								.show();
						return;
					}

					// An account whose settings mark Facebook as linked must also complete a
					// Facebook login; only its success goes on to gogogo, and it keeps the email
					// session rather than the Facebook result. Cancel closes the spinner with an
					// alert, and onError has an empty body.
					if (!hasFacebook) {
						SignInActivity.this.gogogo(session);
					} else {
						LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
							@Override
							public void onSuccess(final LoginResult loginResult) {
								SignInActivity.this.gogogo(session);
							}

							@Override
							public void onCancel() {
								barProgressDialog.dismiss();
								Crouton.makeText((Activity) context, "Facebook connectado a esta conta de email, necessitas de te autenticar para entrar.",
										Style.ALERT).show();
							}

							@Override
							public void onError(final FacebookException error) {
							}
						});

						FacebookConnect.login(context);
					}
				}

				@Override
				public void onFailure(final int httpcode, final byte[] response) {
					Log.e("FRED", "Login wih email fail: " + httpcode);
					barProgressDialog.dismiss();

					// A true result means ErrorUtils handled the failure and nothing more is
					// shown; otherwise connectivity is checked again to choose between the offline
					// toast and the credentials alert.
					if (ErrorUtils.doWhatIsToDoPlease(context, httpcode, response)) {

					} else if (!Network.haveNetworkConnection(context)) {
						Toast.makeText(context, "Verifique a sua ligação á internet", Toast.LENGTH_LONG).show();
					} else {
						Crouton.makeText((Activity) context, "Problemas a entrar, verifique o seu email ou password", Style.ALERT).show();
					}
				}
			});
		}
	}

	@OnClick(R.id.loginfacebook)
	public void loginFacebook() {
		loginWithFacebook(null);
	}

	/**
	 * email is null from the Facebook button and holds the entered address when retrying after
	 * result 3500; it is passed through to the server unchanged.
	 */
	private void loginWithFacebook(final String email) {
		Log.d("FRED", "try login with facebook...");

		// network check
		if (!Network.haveNetworkConnection(context)) {
			Toast.makeText(context, "Verifique a sua ligação á internet", Toast.LENGTH_LONG).show();
		} else {

			// The callback is registered before FacebookConnect.login starts the flow, so the
			// result delivered through onActivityResult finds it.
			LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
				@Override
				public void onSuccess(final LoginResult loginResult) {
					Log.d("FRED", "Facebook login success...");
					// The spinner appears only after the Facebook side succeeds, while the server
					// login is running.
					barProgressDialog = new ProgressDialog(context);
					barProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					barProgressDialog.setMessage("A entrar...");
					barProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					barProgressDialog.setCanceledOnTouchOutside(false);
					barProgressDialog.setCancelable(false);
					barProgressDialog.show();

					final String token = loginResult.getAccessToken().getToken();
					SessionWS.loginWithFacebook(token, email, new SessionWS.LoginCallback() {
						@Override
						public void onSuccess(final SessionData session) {
							Log.d("FRED", "Login eva with facebook: success");
							// The Facebook token is copied into the session data before gogogo
							// stores it in the application and in storage.
							session.getResponse().getSession_data().setFacebookToken(loginResult.getAccessToken().getToken());
							SignInActivity.this.gogogo(session);
							barProgressDialog.dismiss();
						}

						@Override
						public void onFailure(final int httpcode, final byte[] bytes) {
							Log.d("FRED", "Login eva with facebook: fail: " + httpcode);
							barProgressDialog.dismiss();
							if (ErrorUtils.doWhatIsToDoPlease(context, httpcode, bytes)) {

							} else if (!Network.haveNetworkConnection(context)) {
								Toast.makeText(context, "Verifique a sua ligação á internet", Toast.LENGTH_LONG).show();
							} else if (httpcode == 502) {
								try {

									final String response = new String(bytes);
									final SessionData sd = new Gson().fromJson(response, SessionData.class);
									if (sd.getErrors().get(0).getSource().equals("facebook")) {
										showNoEmailActivity();
									} else {
										Toast.makeText(context, "Occorreu um erro ao registar", Toast.LENGTH_LONG).show();
									}
								} catch (final Exception e) {
									Log.d("FRED", "TAO");
									Toast.makeText(context, "Ocorreu um erro, tente mais tarde", Toast.LENGTH_LONG).show();
								}
							} else {
								Toast.makeText(context, "Ocorreu um erro, tente mais tarde", Toast.LENGTH_LONG).show();
							}
						}
					});
				}

				@Override
				public void onCancel() {
				}

				@Override
				public void onError(final FacebookException error) {

				}
			});

			FacebookConnect.login(context);
		}
	}

	@OnClick(R.id.termsandconditionss)
	public void terms() {
		TermsAndConditions.show(this);
	}

	@OnClick(R.id.problems)
	public void problems() {
		// report.txt in the app's external files directory is overwritten on each tap. If it
		// cannot be opened, the email is still sent with this file's URI attached.
		final File file = new File(context.getExternalFilesDir(null), "report.txt");
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
		} catch (final FileNotFoundException e1) {
			e1.printStackTrace();
		}

		if (fos != null) {
			try {
				// The log text is written using the platform default charset.
				fos.write(Logger.getLogCatDetails().getBytes());
			} catch (final IOException e1) {
				e1.printStackTrace();
			}

			try {
				fos.close();
			} catch (final IOException e1) {
				e1.printStackTrace();
			}
		}

		// ACTION_SENDTO with a mailto URI limits the chooser to email clients.
		final Intent i = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:support@mail.example"));
		// The subject combines the Android release string and the app version from AppUtils inside
		// the bracketed "Login Problems" label.
		i.putExtra(Intent.EXTRA_SUBJECT, "[Login Problems (" + Build.VERSION.RELEASE + ") " + AppUtils.getVersion(context) + "]");
		i.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
		try {
			// A missing email handler shows a toast instead of crashing.
			context.startActivity(Intent.createChooser(i, "Send mail..."));
		} catch (final ActivityNotFoundException ex) {
			Toast.makeText(context, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
		}
	}

	private void showNoEmailActivity() {
		// Starts InsertEmailActivity for a result with request code 1546.
		NavUtils.startActivityForResult(context, InsertEmailActivity.class, 1546);
	}

	/**
	 * The session is set globally and persisted before the tutorial starts, and setResult(900)
	 * comes before finish so the calling activity receives 900.
	 */
	public void gogogo(final SessionData session) {
		MidalorApplication.getInstance().setSession(session);
		Storage.storeSession(context, session);

		final Intent i = new Intent(context, TutorialFragmentActivity.class);
		startActivity(i);
		barProgressDialog.dismiss();
		setResult(900);
		finish();

	}
}
