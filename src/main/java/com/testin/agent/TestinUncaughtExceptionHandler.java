package com.testin.agent;

/** Set as CrashHandler.userHandler to be called, instead of the default handler, after a crash is reported. */
public interface TestinUncaughtExceptionHandler {
	void testinUncaughtException();
}
