package login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import net.midalor.evaristo.R;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Logged-out entry screen: opens sign-in or registration and closes when either returns 900
 * (logged in; they open the tutorial themselves).
 */
public class EnterActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.enter_activity);

		findViewById(R.id.enter_signin).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(EnterActivity.this, SignInActivity.class), 1);
			}
		});
		findViewById(R.id.enter_registration).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(EnterActivity.this, RegistrationActivity.class), 2);
			}
		});
	}

	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == 900)
			finish();
	}
}
