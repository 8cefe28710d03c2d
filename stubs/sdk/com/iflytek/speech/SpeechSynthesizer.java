// Stand-in for the iFlytek speech SDK's SpeechSynthesizer: no sound; startSpeaking writes the text to the log and System.out and reports through the listener on the main thread.
package com.iflytek.speech;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * The engine is ready at once (onInit(this, 0)). Speaking a text calls onSpeakBegin, then after
 * 20 ms a character (at most 5 s) onBufferProgress(100), onSpeakProgress(100) and onCompleted(0);
 * stopSpeaking and destory drop what has not been called yet.
 */
public class SpeechSynthesizer implements ISpeechModule {
	private static final String TAG = "SpeechSynthesizer";
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Map<String, String> parameters = new HashMap<String, String>();

	public SpeechSynthesizer(Context context, final InitListener listener) {
		if (listener != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					listener.onInit(SpeechSynthesizer.this, 0);
				}
			});
		}
	}

	public boolean setParameter(String key, String value) {
		parameters.put(key, value);
		return true;
	}

	public int startSpeaking(String text, final SynthesizerListener listener) {
		Log.i(TAG, "speak: " + text);
		System.out.println("[speech] " + text);
		if (listener == null) {
			return 0;
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				try {
					listener.onSpeakBegin();
				} catch (RemoteException e) {
					Log.w(TAG, e);
				}
			}
		});
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				try {
					listener.onBufferProgress(100);
					listener.onSpeakProgress(100);
					listener.onCompleted(0);
				} catch (RemoteException e) {
					Log.w(TAG, e);
				}
			}
		}, Math.min(5000, 20L * (text == null ? 0 : text.length())));
		return 0;
	}

	public int stopSpeaking(SynthesizerListener listener) {
		handler.removeCallbacksAndMessages(null);
		return 0;
	}

	public boolean destory() {
		handler.removeCallbacksAndMessages(null);
		return true;
	}
}
