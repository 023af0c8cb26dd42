/*
 * Login screen whose only wired action opens Register and then closes this activity.
 */
package com.renmerex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public class Login extends Activity {

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);

		findViewById(R.id.registrati).setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				startActivity(new Intent(Login.this, Register.class));
				// Finishing takes Login off the back stack; LoginTest asserts that it happened.
				finish();
			}
		});
	}
}
