/*
 * Callback that receives the new vertical position whenever a tower's scroll changes.
 */
package com.alvavex.svenbenny.mibkit.views;

public abstract interface TowerScrollListener 
{
  public abstract void onPositionChanged(int newYPosition);
}
