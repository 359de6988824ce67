/*
 * Runs once when the app process starts: it turns off all log output and lets Settings choose its
 * environment, printing the stack trace if the package lookup fails.
 */
package com.evvotix.konka;

import android.app.Application;
import android.content.pm.PackageManager;

import com.orhanobut.logger.LogLevel;
import com.orhanobut.logger.Logger;

public class ApplicationEntry extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		Logger.init("things").logLevel(LogLevel.NONE);
		try {
			Settings.init(this);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
}
