/*
 * Stand-in for the ad SDK's ad request (com.google.ads): a request with nothing to set.
 */
package com.google.ads;

public class AdRequest {
}
