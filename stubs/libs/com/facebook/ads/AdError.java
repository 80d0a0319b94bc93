// Stand-in for the Audience Network ad SDK: an ad error.
package com.facebook.ads;

/**
 * Lacks the SDK's getErrorCode and getErrorMessage.
 */
public class AdError {
}
