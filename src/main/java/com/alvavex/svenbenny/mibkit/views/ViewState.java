/*
 * Plain holder that pairs an OverlayView with a scale, a focus point and a scale type, kept in
 * public mutable fields.
 */
package com.alvavex.svenbenny.mibkit.views;

import android.widget.ImageView;

final class ViewState
{

  public ViewState(OverlayView owner, float scale, float x, float y, ImageView.ScaleType scaleType) {
    this.owner = owner;
    
    this.scale = scale;
    focusX = x;
    focusY = y;
    this.scaleType = scaleType;
  }
    
  final OverlayView owner;

  public float scale;
  public float focusX; 
  public float focusY;
  public ImageView.ScaleType scaleType;
}
