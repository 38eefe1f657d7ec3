/* Stand-in for the ad SDK's Ad type, which no registry serves. */
package com.google.ads;

public interface Ad {
}
