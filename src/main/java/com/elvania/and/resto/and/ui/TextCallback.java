/*
 * Callback interface that hands a single string to onText.
 */
package com.elvania.and.resto.and.ui;

public interface TextCallback {
    void onText(String text);
}
