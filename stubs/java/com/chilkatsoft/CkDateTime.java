// Stand-in for Chilkat's CkDateTime: only the members this project calls, over java.time.
package com.chilkatsoft;

import java.time.Duration;
import java.time.Instant;

public class CkDateTime {
	Instant time = Instant.EPOCH;

	public boolean SetFromCurrentSystemTime() {
		time = Instant.now();
		return true;
	}

	public boolean AddDays(int days) {
		time = time.plus(Duration.ofDays(days));
		return true;
	}
}
