/*
 * Callback receiving the index of the tab a user clicked.
 */
package com.garvolio.infrastructure.ui.widget.fanstab;

public interface OnTabSelectedListener {
  void onTabSelected(int posision);
}
