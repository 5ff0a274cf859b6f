/*
 * A plain stand-in for the ad service's AdRequest, so that EnterScores builds and runs without the
 * ad library. It holds only the test device ids handed to its builder; nothing leaves the machine.
 */
package com.google.android.gms.ads;

import java.util.LinkedHashSet;
import java.util.Set;

public class AdRequest {
	/** The test device id that stands for an emulator. */
	public static final String a_4 = "EMULATOR";

	private final Set<String> testDevices;

	private AdRequest(Set<String> testDevices) {
		this.testDevices = testDevices;
	}

	@Override
	public String toString() {
		return "AdRequest for test devices " + testDevices;
	}

	public static class Builder {
		private final Set<String> testDevices = new LinkedHashSet<String>();

		/** Adds a test device. */
		public Builder b(String testDevice) {
			testDevices.add(testDevice);
			return this;
		}

		/** Builds the request. */
		public AdRequest a() {
			return new AdRequest(new LinkedHashSet<String>(testDevices));
		}
	}
}
