/*
 * Parcelable state for ExpandableRelativeLayout that carries the view's size in pixels and a float
 * after the superclass state. CREATOR rebuilds it from a Parcel during the framework's restore
 * pass.
 */
package com.elvania.expandablelayout;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

public class ExpandableSavedState extends View.BaseSavedState {
  private int savedPosition;
  private float savedFraction;


  private ExpandableSavedState(Parcel in) {
    super(in);
    

    savedPosition = in.readInt();
    savedFraction = in.readFloat();
  }

  ExpandableSavedState(Parcelable superState) {
    super(superState);
  }

  public int getSavedPosition() {
    return savedPosition;
  }

  public void setSavedPosition(int p) {
    savedPosition = p;
  }


  /**
   * The int is written before the float to match the reading order in the Parcel constructor; any
   * other order would misread both values.
   */
  @Override public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);
    
    dest.writeInt(savedPosition);
    dest.writeFloat(savedFraction);
  }

  public static final Parcelable.Creator<ExpandableSavedState> CREATOR = new Parcelable.Creator<ExpandableSavedState>() {
    @Override public ExpandableSavedState createFromParcel(Parcel source) {
      return new ExpandableSavedState(source);
    }

    @Override public ExpandableSavedState[] newArray(int size) {
      return new ExpandableSavedState[size];
    }
  };
}
