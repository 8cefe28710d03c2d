// Stand-in for the iFlytek speech SDK's ISpeechModule: a speech engine handed to InitListener.
package com.iflytek.speech;

public interface ISpeechModule {
}
