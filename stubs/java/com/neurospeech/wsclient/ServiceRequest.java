// Stand-in for NeuroSpeech's wsclient runtime: runs a request off the main thread and hands its
// result to the handler on the main thread.
package com.neurospeech.wsclient;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public abstract class ServiceRequest {
	protected Object __result;
	private ResultHandler m_handler;

	public ServiceRequest(ResultHandler handler) {
		m_handler = handler;
	}

	public abstract void executeRequest() throws Exception;

	public void executeAsync() {
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread() {
			@Override
			public void run() {
				try {
					executeRequest();
				} catch (Exception e) {
					Log.e("ServiceRequest", "request failed", e);
				}
				main.post(new Runnable() {
					public void run() {
						m_handler.__result = __result;
						m_handler.onServiceResult();
					}
				});
			}
		}.start();
	}
}
