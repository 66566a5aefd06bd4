/*
 * Screen that asks the user for an email address, prefilled from Email.getPrimaryMail. On confirm
 * it returns a valid address to the caller under the extra "email" with result code 3500 and
 * closes. If Email.isValid rejects the text, it shows a toast and stays open.
 */
package login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import net.midalor.evaristo.R;

import utils.Email;

public class InsertEmailActivity extends Activity {

	@InjectView(R.id.email) EditText et_mail;

	Context context;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.insert_email_activity);
		ButterKnife.inject(this);
		context = this;
		getActionBar().hide();

		String primary_email = Email.getPrimaryMail(this);
		et_mail.setText(primary_email);
		// Needs a non-null result from getPrimaryMail, because its length puts the cursor at the
		// end of the prefilled text.
		et_mail.setSelection(primary_email.length());

	}

	@OnClick(R.id.confirm)
	public void confirm()
	{
		String email = et_mail.getText().toString();

		if(Email.isValid(email)){
			Intent i = new Intent();
			i.putExtra("email", email);
			// RegistrationActivity.onActivityResult looks for exactly 3500 before it reads the
			// "email" extra and retries its Facebook sign-up with that address.
			setResult(3500, i);
			finish();
		}else{
			Toast.makeText(context, "Por favor insira um email válido", Toast.LENGTH_LONG).show();
		}

	}


}
