// Compile-time stand-in for the platform's hidden interface, which android-all 35 holds without
// answerRingingCall(). At run time the platform's own interface is loaded.
package com.android.internal.telephony;

public interface ITelephony {
	void answerRingingCall();
}
