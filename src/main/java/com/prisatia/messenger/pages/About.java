/*
 * Reads this package's version from the package manager and writes it into the layout's version
 * text, after installing the app-wide crash handler; a failed lookup is reported instead.
 */
package com.prisatia.messenger.pages;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.prisatia.messenger.R;
import com.prisatia.messenger.include.SpellCheck;
import com.prisatia.messenger.include.TopExceptionHandler;

/**
 * Shows the app's version, the package's versionName as MainActivity reads it.
 */
public class About extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set first, or findViewById below finds no view.
		setContentView(R.layout.activity_about);
		/** CALLING Android Exception Handler **/
		Thread.setDefaultUncaughtExceptionHandler(new TopExceptionHandler(this));
		
		try {
			PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			TextView txtVersion = (TextView) findViewById(R.id.txtVersion);
			// A versionName of "1.0.0" shows as "Version 1.0.0".
			txtVersion.setText("Version " + pInfo.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			// The label then keeps its layout text.
			SpellCheck.SendError(e);
		}
	}

}
