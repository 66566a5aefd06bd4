package net.midalor.evaristo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import login.EnterActivity;

/**
 * Launcher: opens the main screen when a session is stored, otherwise the logged-out entry
 * screen, and closes itself.
 */
public class main extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent i;
		if (MidalorApplication.getInstance().getSessionData() != null)
			i = new Intent(this, TabsFragmentActivity.class);
		else
			i = new Intent(this, EnterActivity.class);
		startActivity(i);
		finish();
	}
}
