package com.google.ads;

/** Stand-in for the ad SDK's Ad type, which no registry serves. */
public interface Ad {
}
