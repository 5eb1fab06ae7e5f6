/*
 * Shows a list of UserModel entries as avatar items in a RecyclerView and opens a
 * StarFansDialogFragment for the user who is tapped. onBindViewHolder stores each row's model as
 * the tag of the item's root view, and onClick reads that tag back, so a row can only be clicked
 * after it has been bound. getUsers returns the adapter's own backing list, so callers fill it
 * directly, and their changes appear only after they notify the adapter. setClickBlocked turns
 * click handling off without removing the listeners.
 */
package com.garvolio.oops.liveroom.view;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garvolio.infrastructure.image.BitmapUtils;
import com.garvolio.infrastructure.image.ImageLoader;
import com.garvolio.infrastructure.util.DelegatingClickListener;
import com.garvolio.infrastructure.util.StringUtils;
import com.garvolio.oops.R;
import com.garvolio.oops.livehall.fragment.StarFansDialogFragment;
import com.garvolio.oops.liveroom.model.UserModel;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

/** 直播观看人View的Adapter  */
public final class RoomUserAdapter extends RecyclerView.Adapter implements
		View.OnClickListener {
	/**
	 * Backing list, never reassigned here; getUsers returns this same instance.
	 */
	private ArrayList<UserModel> users = new ArrayList<UserModel>();
	protected Context context;
	/**
	 * While true, onClick returns at once and ignores taps; only setClickBlocked changes it.
	 */
	private boolean clickBlocked = false;

	@Override
	public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup,
			int viewType) {
		// attachToRoot is false because RecyclerView attaches the item view itself.
		View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(
				R.layout.room_user_item, viewGroup, false);
		return new ViewHolder(itemView);
	}

	@Override
	public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

		ViewHolder vh = (ViewHolder) viewHolder;

		// 游客且没有头像时使用默认头像
		UserModel model = users.get(position);

		// Only a user whose nickName is exactly "游客" and whose headUrl is blank gets the bundled
		// default head. Everyone else goes through ImageLoader, even when headUrl is blank.
		// nickName must be non-null, since equals is called on it.
		if(model.nickName.equals("游客")&&StringUtils.isBlank(model.headUrl)){
			BitmapUtils.setImageFromResource(vh.avatar, context.getResources(),
				R.drawable.default_head_m);
		}else {
			ImageLoader.displayFileAuto(vh.avatar, model.headUrl);

		}
		vh.avatar.setPadding(0, 0, 0, 0);

		// The tag is how onClick finds out which user was tapped. When a recycled holder is
		// rebound, the tag is overwritten with the model of the new position.
		vh.rootView.setTag(model);
		// A new wrapper around this adapter is created on every bind.
		vh.rootView.setOnClickListener(new DelegatingClickListener(this));
	}

	/**
	 * RoomUserAdapter构造函数
	 */
	public RoomUserAdapter(Context context) {
		// The context supplies resources for the default head and, in onClick, the hosting
		// Activity's FragmentManager.
		this.context = context;
	}

	/** 用户列表 */
	public final List<UserModel> getUsers() {
		return users;
	}

	/** 返回列表条目数 */
	@Override
	public final int getItemCount() {
		return users == null ? 0 : users.size();
	}

	@Override
	public final void onClick(View view) {
		UserModel model = (UserModel) view.getTag();
		Log.d("RoomUserAdapter", "onClick:model:" + model);

		// A view with no bound model, or an adapter whose clicks are blocked, does nothing.
		if (model == null || clickBlocked) {
			return;
		}
		Activity activity = null;

		// The Activity is taken either directly from the context or by unwrapping one
		// ContextThemeWrapper layer; any other context type leaves it null.
		if (context instanceof Activity) {
			activity = (Activity) context;
		} else if (context instanceof ContextThemeWrapper) {
			activity = (Activity) ((ContextThemeWrapper) context)
					.getBaseContext();
		}

		FragmentTransaction ft = activity.getFragmentManager()
				.beginTransaction();
		// Any fragment already registered under "star_dialog" is removed in the same transaction,
		// so only one dialog is on screen at a time.
		Fragment prev = activity.getFragmentManager()
				.findFragmentByTag("star_dialog");
		if (prev != null) {
			ft.remove(prev);
		}
		StarFansDialogFragment starFansDialogFrament = StarFansDialogFragment
				.newUserInstance(model.id, model.nickName, model.headUrl);
		// Because the transaction is on the back stack, Back reverses it.
		ft.addToBackStack(null);
		// The dialog is shown under the same tag that was searched for above, so the next tap
		// finds it and replaces it.
		starFansDialogFrament.show(ft, "star_dialog");
	}

	public final void setClickBlocked(boolean clickBlocked) {
		this.clickBlocked = clickBlocked;
	}

	/**
	 * Keeps the item root, which carries the click tag, and the avatar view, which is looked up
	 * once when the holder is created.
	 */
	final class ViewHolder extends RecyclerView.ViewHolder {
		public View rootView;
		public SimpleDraweeView avatar;

		public ViewHolder(View rootV) {
			super(rootV);
			rootView = rootV;
			avatar = (SimpleDraweeView) rootV.findViewById(R.id.sdv_user_icon);
		}
	}

}
