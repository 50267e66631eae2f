/*
 * Activity whose onCreate runs only the base Activity setup and adds nothing of its own.
 */
package com.galdazo.notifications;

import android.app.Activity;
import android.os.Bundle;

public class NotificationProxy extends Activity {

	public NotificationProxy() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}

}
