/*
 * Callback that GroupPhoto.doClickAction calls with the clicked photo.
 */
package com.garvolio.oops.group.model;

public interface OnPhotoItemClickListener {
  void onClick(GroupPhoto addPhoto);
}
