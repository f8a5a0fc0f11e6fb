/*
 * Shows the switch_image layout and nothing else; it keeps no state and reads nothing from its
 * intent.
 */
package com.torvabex;

import android.app.Activity;
import android.os.Bundle;

/**
 * The map screen that MainActivity's Map button opens: it shows the game map.
 */
public class SwitchImageExampleActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.switch_image);
	}
}
