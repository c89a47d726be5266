/*
 * Callback interface that is handed one int index per call.
 */
package com.lantavel.mfstudy.ui.adapter;

public interface IndexListener {

    void onIndexSelected(int index);
}
