/*
 * Stand-in for the game platform's com.lk.sdk.facebook.listener.FBShareListener, the listener a game
 * hands to share. The plug-in never calls it back, so it declares nothing.
 */
package com.lk.sdk.facebook.listener;

public interface FBShareListener {
}
