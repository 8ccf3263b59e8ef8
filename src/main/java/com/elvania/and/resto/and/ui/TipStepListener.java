/*
 * Implemented by the activity hosting TipFragment, which calls onStepSelected after saving.
 */
package com.elvania.and.resto.and.ui;

public interface TipStepListener {
  public abstract void onStepSelected(FlowStep flowstep);
}
