/*
 * Applies reward-change events to the matching post in a list the subclass supplies. On event
 * 70008 it casts the data to PostReward and gets the list from getPostItems. It can filter by
 * group id, then adds update.reward to the first GroupPostWrapper whose pid matches and calls
 * onRewardApplied once.
 */
package com.garvolio.oops.group;

import com.garvolio.infrastructure.runtime.event.EventReceiver;
import com.garvolio.infrastructure.ui.adapter.TypedItem;
import com.garvolio.oops.group.model.GroupPostWrapper;
import com.garvolio.oops.group.model.PostReward;

import java.util.List;

/**
 * 定义帖子礼物变更消息的回调方法
 * 子类实现getPostItems，返回需要进行变更的数据源列表，以方便框架进行实际的数据更新
 * 默认不校验gid，使用带参数的构造方法时通过getGroupId校验gid
 */
public abstract class PostRewardListener implements EventReceiver {

  private boolean checkGroup = false;

  public PostRewardListener() {

  }

  /**
   * Any byte value turns on the group check. getGroupId must also be overridden, because its
   * default of -1 turns filtering off.
   */
  public PostRewardListener(byte flag) {
    checkGroup = true;
  }

  /**
   * @return 返回需要更新的列表数据源, 为空时不做处理
   */
  public abstract List<TypedItem> getPostItems();

  protected int getGroupId() {
    return -1;
  }

  @Override
  public final int onEvent(int event, Object data) {
    final PostReward update = (PostReward) data;
    if (event == 70008) {
      List<TypedItem> list = getPostItems();
      if (list == null || list.size() == 0) {
        return 0;
      }
      if (checkGroup && getGroupId() != -1 && update.gid != getGroupId()) {
        return 0;
      }
      for (TypedItem item : list) {
        Object obj = item.getData();
        if (obj instanceof GroupPostWrapper) {
          GroupPostWrapper postWrapper = (GroupPostWrapper) obj;
          if (postWrapper.post.pid == update.pid) {
            postWrapper.post.stat.reward += update.reward;
            onRewardApplied();
            // Only the first post with a matching pid gets the reward; later items with the same
            // pid are left unchanged.
            break;
          }
        }
      }
    }
    return 0;
  }

  public abstract void onRewardApplied();
}
