/*
 * Stand-in for the game platform's com.lk.sdk.LKBindListener, the listener a game hands to bindFB.
 * The plug-in never calls it back, so it declares nothing.
 */
package com.lk.sdk;

public interface LKBindListener {
}
