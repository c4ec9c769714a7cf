// Stand-in for NeuroSpeech's wsclient runtime: receives a request's result on the main thread.
package com.neurospeech.wsclient;

public abstract class ResultHandler {
	// null when the request failed
	protected Object __result;

	protected abstract void onServiceResult();
}
