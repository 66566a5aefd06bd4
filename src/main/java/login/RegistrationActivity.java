/*
 * Registration screen offering email sign-up and Facebook sign-up, both ending in gogogo. gogogo
 * stores the returned SessionData, opens the tutorial and finishes with result 900. Email sign-up
 * validates the form locally, then calls SessionWS.signUp behind a non-cancelable progress dialog.
 * Facebook sign-up registers a callback on LoginManager, starts the login through FacebookConnect
 * and sends the access token to SessionWS.loginWithFacebook. If a 502 reply names Facebook as the
 * error source, InsertEmailActivity asks for an address, and onActivityResult reruns the Facebook
 * flow with it.
 */
package login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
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
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import connects.FacebookConnect;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.io.UnsupportedEncodingException;

import models.timeline.SessionData;

import net.midalor.evaristo.MidalorApplication;
import net.midalor.evaristo.R;

import org.apache.commons.lang3.StringUtils;

import popups.TermsAndConditions;

import tutorial.TutorialFragmentActivity;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

import utils.Email;
import utils.ErrorUtils;
import utils.NavUtils;
import utils.Storage;

import webServices.SessionWS;

public class RegistrationActivity extends Activity {

	@InjectView(R.id.name) protected EditText et_name;
	@InjectView(R.id.email) protected EditText et_email;
	@InjectView(R.id.password) protected EditText et_pass;
	@InjectView(R.id.password2) protected EditText et_pass2;



	/**
	 * Created in onCreate. onActivityResult hands it every result, which is how the callback
	 * registered in loginWithFacebook receives the login outcome.
	 */
	CallbackManager callbackManager;
	private Context context;
	/**
	 * A new dialog is assigned on each attempt. The failure handlers and gogogo dismiss whichever
	 * instance the field holds at that moment.
	 */
	private ProgressDialog barProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.registration_activity);
		ButterKnife.inject(this);
		context = this;
		getActionBar().hide();
		callbackManager = CallbackManager.Factory.create();

		et_email.setText(Email.getPrimaryMail(context));
	}

	@Override
	protected void attachBaseContext(Context newBase) {
		// Wrapping the base context lets Calligraphy apply its fonts to the views this activity
		// inflates.
		super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
	}

	@OnClick(R.id.signUp)
	public void signUp()
	{
		String name = et_name.getText().toString();
		String pass1 = et_pass.getText().toString();
		String pass2 = et_pass2.getText().toString();
		String email = et_email.getText().toString();


		Log.d("FRED", "try register with email: " + email);
		// The checks run in order and stop at the first failure, so only one alert appears. For
		// example, an empty name together with mismatched passwords reports only the name.
		if(StringUtils.isEmpty(name)){
			Crouton.makeText((Activity)context, "Por favor indique o seu nome", Style.ALERT).show();
		}else if(StringUtils.isEmpty(email) || !Email.isValid(email)){
			Crouton.makeText((Activity)context, "Email inválido", Style.ALERT).show();
		} else if(StringUtils.isEmpty(pass1) || StringUtils.isEmpty(pass2)){
			Crouton.makeText((Activity)context, "Indique a sua password", Style.ALERT).show();
		} else if (!pass1.equals(pass2)){
			// Both password fields are cleared, here and in the length check, so the user must
			// retype both.
			et_pass.getText().clear();
			et_pass2.getText().clear();
			Crouton.makeText((Activity)context, "As passwords não correspondem", Style.ALERT).show();
		} else if(pass1.length() < 6){
			et_pass.getText().clear();
			et_pass2.getText().clear();
			Crouton.makeText((Activity)context, "A password deve conter 6 ou mais carateres", Style.ALERT).show();
		} else {
			// The dialog cannot be cancelled, so it stays up until a callback dismisses it: the
			// failure handler below, or gogogo on success.
			barProgressDialog = new ProgressDialog(context);

			barProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			barProgressDialog.setMessage("A registar...");
			barProgressDialog.setProgressStyle(barProgressDialog.STYLE_SPINNER);
			barProgressDialog.setCanceledOnTouchOutside(false);
			barProgressDialog.setCancelable(false);
			barProgressDialog.show();
			SessionWS.signUp(name, email, pass1, new SessionWS.LoginCallback() {
				@Override
				public void onSuccess(SessionData session) {
					Log.d("FRED", "Register with email: success");
					gogogo(session);
				}

				@Override
				public void onFailure(int status, byte[] bytes) {
					Log.e("FRED", "Register with email: failed" + status);

					barProgressDialog.dismiss();
					// A true result from ErrorUtils ends handling here. Otherwise the body is
					// parsed as SessionData JSON.
					if (ErrorUtils.doWhatIsToDoPlease(RegistrationActivity.this.context, status, bytes)) return;

					try
					{
						String response = new String(bytes);
						final SessionData sd = new Gson().fromJson(response, SessionData.class);

						// A reply with no error list shows nothing further.
						if(sd.getErrors() == null || sd.getErrors().size() == 0) return;

						for(models.timelinenew.Error e : sd.getErrors()){
							// Code 50 errors show the server's own message. Every other error adds
							// the same generic toast, so two such errors give two toasts.
							if(e.getCode() == 50){
								Crouton.makeText(((Activity)RegistrationActivity.this.context), e.getMessage(), Style.ALERT).show();
							}
							else
								Toast.makeText(RegistrationActivity.this.context, "Ocorreu um erro ao registar", Toast.LENGTH_LONG).show();
						}


					}catch (Exception e){
						// Any failure reading the body, such as null bytes or non-JSON text, falls
						// back to the generic toast.
						Log.d("FRED", "TAO");
						Toast.makeText(RegistrationActivity.this.context, "Ocorreu um erro ao registar", Toast.LENGTH_LONG).show();
					}

				}
			});

		}
	}

	@OnClick(R.id.signUpfacebook)
	public void signUpWithFacebook()
	{
		// Starts the Facebook flow with no email. The retry from onActivityResult passes the typed
		// address instead.
		loginWithFacebook(null);
	}

	private void loginWithFacebook(final String email){
		Log.d("FRED", "Try register with facebook: " + email);

		// The anonymous callback captures email, so on success the address given to this call is
		// sent along with the new access token.
		LoginManager.getInstance().registerCallback(callbackManager,
				new FacebookCallback<LoginResult>() {
					@Override
					public void onSuccess(final LoginResult loginResult) {

						barProgressDialog = new ProgressDialog(context);
						barProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
						barProgressDialog.setMessage("A registar...");
						barProgressDialog.setProgressStyle(barProgressDialog.STYLE_SPINNER);
						barProgressDialog.setCanceledOnTouchOutside(false);
						barProgressDialog.setCancelable(false);
						barProgressDialog.show();

						// The server receives the Facebook access token string and the email,
						// which may be null.
						SessionWS.loginWithFacebook(loginResult.getAccessToken().getToken(), email, new SessionWS.LoginCallback() {
							@Override
							public void onSuccess(SessionData session) {
								Log.d("FRED", "eva register with facebook: success");
								gogogo(session);
								barProgressDialog.dismiss();
							}

							@Override
							public void onFailure(
									int status,
									byte[] bytes
							) {
								Log.d("FRED", "eva register with facebook: fail: " + status);
								barProgressDialog.dismiss();

								if (ErrorUtils.doWhatIsToDoPlease(RegistrationActivity.this.context, status, bytes)) return;

								try {
									Log.e("FRED", "Request Failure: \n" + new String(bytes));
								} catch (Exception e) {
									Log.e("FRED", "Request Failure:");
								}


								// A 401 body is decoded and parsed as SessionData. Each listed
								// error produces the same generic toast.
								if(status == 401) {
									String response = "";
									try {
										// UTF-8 is a charset every Java platform must support, so
										// this catch is not expected to run.
										response = new String(bytes, "UTF-8");
									} catch (UnsupportedEncodingException e) {
										e.printStackTrace();
									}
									Log.d("FRED", "Response: " + response);

									Gson gson = new GsonBuilder().create();

									SessionData session = null;

									try {
										session = gson.fromJson(response, SessionData.class);
									} catch (JsonParseException e) {
										Log.d("FRED", "Malformed Object: " + e.getMessage());

										// A body that cannot be parsed shows the parser's message
										// to the user, and handling stops.
										Toast.makeText(RegistrationActivity.this.context, "Malformed Object: " + e.getMessage(), Toast.LENGTH_LONG).show();
										return;
									}

									if (session == null || session.getErrors() == null || session.getErrors().size() == 0)
										return;

									for (models.timelinenew.Error e : session.getErrors()) {
										Toast.makeText(RegistrationActivity.this.context, "Occorreu um erro ao registar", Toast.LENGTH_LONG).show();

									}

								} else if(status == 502){
									// For 502 the body is decoded with the platform charset,
									// unlike the explicit UTF-8 used for 401.
									try
									{
										String response = new String(bytes);
										final SessionData sd = new Gson().fromJson(response, SessionData.class);

										// Only the first error is checked; an empty list throws
										// and the catch below shows the generic toast.
										if(sd.getErrors().get(0).getSource().equals("facebook")){
											// Facebook gave no email; ask the user to type one in
											showNoEmailActivity();

										}else
											Toast.makeText(RegistrationActivity.this.context, "Occorreu um erro ao registar", Toast.LENGTH_LONG).show();


									}catch (Exception e){
										Log.d("FRED", "TAO");
										Toast.makeText(RegistrationActivity.this.context, "Occorreu um erro ao registar", Toast.LENGTH_LONG).show();
									}
								} else {
									// Any other status that ErrorUtils did not handle gets only
									// the generic toast.
									Toast.makeText(RegistrationActivity.this.context, "Occorreu um erro ao registar", Toast.LENGTH_LONG).show();
								}
							}
						});
					}

					// A cancelled or failed Facebook login leaves the screen as it was; no dialog
					// exists yet, because it is created only in onSuccess.
					@Override
					public void onCancel() {

					}

					@Override
					public void onError(FacebookException e) {

					}
				});


		// The callback is registered before the login starts, so the outcome of this login reaches
		// it through callbackManager.
		FacebookConnect.login(context);
	}

	@OnClick(R.id.termsandconditionss)
	public void terms()
	{
		TermsAndConditions.show(this);
	}



	/**
	 * Saves the session in the application singleton and in Storage, starts the tutorial, then
	 * finishes with result 900 for the caller. It relies on barProgressDialog being set, which
	 * both sign-up paths do before sending their requests.
	 */
	public void gogogo(SessionData session)
	{
		MidalorApplication.getInstance().setSession(session);
		Storage.storeSession(context, session);

		Intent i = new Intent(context, TutorialFragmentActivity.class);
		startActivity(i);

		barProgressDialog.dismiss();

		setResult(900);
		finish();
	}

	private void showNoEmailActivity()
	{
		// onActivityResult never checks request code 1546; it recognises the return by result code
		// 3500 alone.
		NavUtils.startActivityForResult(context, InsertEmailActivity.class, 1546);
	}

	@Override
	public void onActivityResult(
			int requestCode,
			int resultCode,
			Intent data
	) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwarding here is what delivers Facebook login results to the callback registered in
		// loginWithFacebook.
		callbackManager.onActivityResult(requestCode, resultCode, data);

		// 3500 comes from InsertEmailActivity, which always attaches an intent with that code. Its
		// "email" extra reruns loginWithFacebook, which opens the Facebook login again and sends
		// the new token with this address.
		if(resultCode == 3500){
			String email = data.getExtras().getString("email", null);
			loginWithFacebook(email);
		}

	}

}
