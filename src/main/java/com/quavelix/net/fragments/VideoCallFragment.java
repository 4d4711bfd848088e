package com.quavelix.net.fragments;

import android.os.Bundle;

/**
 * The call screen of a video call: the audio call screen, with video asked of the engine.
 */
public class VideoCallFragment extends AudioCallFragment {

	/** The same arguments as AudioCallFragment's: StartTime, flag, Name, Phone, Status. */
	public static VideoCallFragment newInstance(Bundle bundle) {
		// The arguments go to the fields that every call screen shares.
		AudioCallFragment.newInstance(bundle);
		return new VideoCallFragment();
	}

	@Override
	protected boolean isVideoCall() {
		return true;
	}
}
