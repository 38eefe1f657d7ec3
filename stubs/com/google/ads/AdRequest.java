package com.google.ads;

/** Stand-in for the ad SDK's request, which no registry serves. */
public class AdRequest {

	public enum ErrorCode {
		INVALID_REQUEST, NO_FILL, NETWORK_ERROR, INTERNAL_ERROR
	}
}
