// Stand-in for the Audience Network ad SDK: an ad.
package com.facebook.ads;

/**
 * Lacks the SDK's destroy method.
 */
public interface Ad {
}
