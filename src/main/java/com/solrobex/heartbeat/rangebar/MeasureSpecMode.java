/*
 * Maps the mode bits of an Android MeasureSpec to an enum, so measuring code can compare typed
 * constants instead of raw ints.
 */
package com.solrobex.heartbeat.rangebar;

import android.view.View.MeasureSpec;

public enum MeasureSpecMode{

  AT_MOST(MeasureSpec.AT_MOST),
  EXACTLY(MeasureSpec.EXACTLY),
  UNSPECIFIED(MeasureSpec.UNSPECIFIED);

  private final int mModeValue;

  MeasureSpecMode(int modeValue){
    this.mModeValue = modeValue;
  }

  public int getModeValue(){
    return this.mModeValue;
  }

  /**
   * Masks out the mode bits and scans the three constants for an equal value, returning null if
   * none matches.
   */
  public static MeasureSpecMode getMode(int measureSpec){
    int modeValue = MeasureSpec.getMode(measureSpec);
    for(MeasureSpecMode modes : MeasureSpecMode.values()){
        if(modes.getModeValue() == modeValue){
            return modes;
        }
    }
    return null;
  }
}
