/*
 * Callback pair reporting that a data value became selected or unselected.
 */
package com.lantavel.mfstudy.ui.adapter;

public interface SelectionListener<T> {
    void onSelected(T data);

    void onUnselected(T data);
}
