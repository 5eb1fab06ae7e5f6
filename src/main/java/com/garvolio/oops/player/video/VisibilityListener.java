/*
 * Marker interface with no methods, accepted by
 * FansVideoPlayerControllerBar.setVisibilityListener.
 */
package com.garvolio.oops.player.video;

public interface VisibilityListener 
{
}
