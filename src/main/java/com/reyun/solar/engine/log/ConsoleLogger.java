/*
 * Logger that writes to Android's log only when built with debug true. The two throwable methods
 * behave differently: when disabled they still print the message to standard error. In either
 * mode, those two methods ignore null input or input whose toString is empty.
 */
package com.reyun.solar.engine.log;

import android.text.TextUtils;
import android.util.Log;

/**
 * 控制台日志实现类
 */
public class ConsoleLogger implements Logger {
	private boolean enabled;

	public ConsoleLogger(boolean debug) {
		this.enabled = debug;
	}

	@Override
	public void logErrorWithCause(String tag, String info, Throwable error) {
		if (this.enabled) {
			// error must be non-null here, since toString is called without a check.
			Log.e(tag, info + "\n" + error.toString());
		}
	}

	@Override
	public void logThrowable(Throwable error) {
		// Runs before the enabled check, so null input is dropped silently in both modes.
		if (error == null || TextUtils.isEmpty(error.toString())) {
			return;
		}

		if (this.enabled) {
			error.printStackTrace();
			Log.e("SELog.Logger", error.toString());
		} else {
			// One of only two output paths that ignore the enabled flag; logException has the
			// other.
			System.err.println(error.toString());
		}
	}

	@Override
	public void logError(String tag, String info) {
		if (this.enabled) {
			Log.e(tag, info);
		}
	}

	@Override
	public void logException(Exception exception) {
		if (exception == null || TextUtils.isEmpty(exception.toString())) {
			return;
		}

		if (this.enabled) {
			exception.printStackTrace();
			Log.e("SELog.Logger", exception.toString());
		} else {
			System.err.println(exception.toString());
		}
	}

	@Override
	public void logWarn(String tag, String info) {
		if (this.enabled) {
			Log.w(tag, info);
		}
	}

	@Override
	public void logDebug(String tag, String info) {
		if (this.enabled) {
			Log.d(tag, info);
		}
	}

	@Override
	public void logInfo(String tag, String info) {
		if (this.enabled) {
			Log.i(tag, info);
		}
	}
}
