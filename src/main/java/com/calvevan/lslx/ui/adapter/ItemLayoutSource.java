/*
 * Declares a count and a layout resource id for each position.
 */
package com.calvevan.lslx.ui.adapter;

/**
 * 多种item layout的源
 */

public interface ItemLayoutSource {

    int getCount();

    int getLayoutId(int position);
}
