// Stand-in for the iFlytek speech SDK's InitListener: hears that a speech engine is ready (code 0).
package com.iflytek.speech;

public interface InitListener {
	void onInit(ISpeechModule module, int code);
}
