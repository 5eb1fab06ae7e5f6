/*
 * A group photo album entry that also carries the listener to notify when the item is clicked.
 */
package com.garvolio.oops.group.model;

public class GroupPhoto {
  public String photoName;
  public int photoNum;
  public String photoCover;
  public String albumsId;
  public int uid;
  public String photoTimestamp;
  public String content;

  public OnPhotoItemClickListener onPhotoItemClickListener;

  public void setOnPhotoItemClickListener(OnPhotoItemClickListener addPhotoItemClickListener) {
    this.onPhotoItemClickListener = addPhotoItemClickListener;
  }

  /**
   * Forwards the given photo, which need not be this object, to the listener; nothing happens if
   * either the listener or the photo is null.
   */
  public void doClickAction(GroupPhoto addPhoto) {
    if (onPhotoItemClickListener != null && addPhoto != null) {
      onPhotoItemClickListener.onClick(addPhoto);
    }
  }
}
