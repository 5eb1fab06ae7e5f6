/*
 * Extends the share payload with two integer flags that are read as booleans, where only the value
 * 1 counts as set.
 */
package com.garvolio.oops.web.kit.model;

import com.garvolio.oops.share.model.ShareObject;

/** 更多分享 */
public class ShareMoreObject extends ShareObject {
  public int refresh = 1;
  public int copylink = 0;
  
  public ShareObject getShareData() {
    return this;
  }

  public boolean isCopyLink() {
    return copylink == 1;
  }

  public boolean isRefresh() {
    return refresh == 1;
  }
}
