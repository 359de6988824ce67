package com.pridaza.IRKit;

import android.content.Context;

import java.util.HashMap;
import java.util.HashSet;

/**
 * Package-wide static state. Each setError overwrites the previous code and message.
 */
class Global {
	// for global store value. 

	static void setError(int code, String msg) {
		_lastError = code;
		_lastErrorMsg = msg;
	}

	static int _lastError;
	static String _lastErrorMsg;

	static Context _context;

	static HashMap<String, String[]> _smartPickerAllTypeKeys; // Store allkeys for smartpicker here

	/**
	 * Filled only on the first IRKit.setup call.
	 */
	static HashSet<String> IRFormatRequestRepeat;
}
