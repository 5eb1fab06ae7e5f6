/*
 * Builds the signed GET requests for search, both across the app and inside one group. Each method
 * puts its query values into a fresh CommonParams, creates a new SignedHttpClient and passes the
 * caller's typed JsonHttpHandler through. It returns the RequestHandle so the caller can track or
 * cancel the call. No state is kept between calls. The four in-group searches share one parameter
 * builder, so they always send the same keys.
 */
package com.garvolio.oops.search;

import com.garvolio.infrastructure.errors.CommonParams;
import com.garvolio.infrastructure.errors.JsonHttpHandler;
import com.garvolio.infrastructure.errors.SignedHttpClient;
import com.garvolio.oops.group.pojo.GroupActivitySearchList;
import com.garvolio.oops.group.pojo.GroupInnerSearchVideo;
import com.garvolio.oops.group.pojo.GroupItineraryList;
import com.garvolio.oops.group.pojo.GroupPostSearchList;
import com.garvolio.oops.group.pojo.MemberQuery;
import com.garvolio.oops.search.pojo.SearchGroup;
import com.garvolio.oops.search.pojo.SearchPost;
import com.garvolio.oops.search.pojo.SearchStarAll;
import com.garvolio.oops.search.pojo.SearchTrack;
import com.garvolio.oops.search.pojo.StarWall;
import com.loopj.android.http.RequestHandle;

public final class SearchApi {

	/**
	 *  获取明星全部数据
	 */
	public static RequestHandle fetchStarAll(int starId, String starName, JsonHttpHandler<SearchStarAll> handler) {
		// Both the star id and the name are sent; the caller chooses whichever values it has, and
		// this method checks neither.
		CommonParams params = new CommonParams();
		params.put("star_id", starId);
		params.put("star_name", starName);
		return SignedHttpClient.create().get("api/fans/star/all", params, handler);
	}

	/*
	 * 搜索群組
	 */
	public static RequestHandle searchGroup(String keyword, int start,
			int count, JsonHttpHandler<SearchGroup> handler) {
		// start and count are passed through unchanged, so the caller owns the paging window, for
		// example start 20 and count 10 for a third page of ten.
		CommonParams commonParams = new CommonParams();
		commonParams.put("keyword", keyword);
		commonParams.put("start", start);
		commonParams.put("count", count);
		return SignedHttpClient.create().get("api/fans/search/group",
				commonParams, handler);
	}

	/*
	 * 搜索日誌
	 */
	public static RequestHandle searchPost(String keyword,int start, int count,
			JsonHttpHandler<SearchPost> handler) {
		CommonParams commonParams = new CommonParams();
		commonParams.put("keyword", keyword);
		commonParams.put("start", start);
		commonParams.put("count", count);
		return SignedHttpClient.create().get("api/fans/search/post",
				commonParams, handler);
	}

	/*
	 * 搜索用戶
	 */
	public static RequestHandle searchUser(String keyword,int start, int groupId,
			JsonHttpHandler<MemberQuery> handler) {
		// Unlike the other searches, count is not a parameter here: every page of users asks for
		// exactly 10 results.
		CommonParams commonParams = new CommonParams();
		commonParams.put("keyword", keyword);
		commonParams.put("", groupId);
		commonParams.put("start", start);
		commonParams.put("count", 10);
		return SignedHttpClient.create().get("api/fans/search/user",
				commonParams, handler);
	}

	/*
	 * 获取明星墙
	 */
	public static RequestHandle fetchStarWall(int type,int start, int count,
			JsonHttpHandler<StarWall> handler) {
		CommonParams commonParams = new CommonParams();
		commonParams.put("type", type);
		commonParams.put("start", start);
		commonParams.put("count", count);
		return SignedHttpClient.create().get("api/fans/star/wall",
				commonParams, handler);
	}

	/**
	 * Track search uses the same keyword, start and count paging as the group and post searches.
	 */
	public static RequestHandle searchTrack(String keyword, int start,
			int count, JsonHttpHandler<SearchTrack> handler) {
		CommonParams commonParams = new CommonParams();
		commonParams.put("keyword", keyword);
		commonParams.put("start", start);
		commonParams.put("count", count);
		return SignedHttpClient.create().get("api/fans/search/track",
				commonParams, handler);
	}

	/*
	 * 团内搜索帖子
	 */
	public static RequestHandle searchPosts(String keyword, int start, int count, int gid,
			JsonHttpHandler<GroupPostSearchList> handler) {
		// Sends keyword, gid, start and count via inGroupParams; only the path and the handler's
		// result type differ from the other in-group searches.
		return SignedHttpClient.create().get("api/fans/group/search/post",
				inGroupParams(keyword, start, count, gid), handler);
	}

	/*
	 * 团内搜索活动
	 */
	public static RequestHandle searchActivities(String keyword, int start, int count, int gid,
			JsonHttpHandler<GroupActivitySearchList> handler) {
		return SignedHttpClient.create().get("api/fans/group/search/activity",
				inGroupParams(keyword, start, count, gid), handler);
	}

	/*
	 * 团内搜索行程
	 */
	public static RequestHandle searchItineraries(String keyword, int start, int count, int gid,
			JsonHttpHandler<GroupItineraryList> handler) {
		return SignedHttpClient.create().get("api/fans/group/search/itinerary",
				inGroupParams(keyword, start, count, gid), handler);
	}

	/*
	 * 团内搜索视频
	 */
	public static RequestHandle searchVideos(String keyword, int start, int count, int gid,
			JsonHttpHandler<GroupInnerSearchVideo> handler) {
		return SignedHttpClient.create().get("api/fans/group/search/video",
				inGroupParams(keyword, start, count, gid), handler);
	}

	/**
	 * Shared by every in-group search, so a key added here reaches all four endpoints at once.
	 */
	private static CommonParams inGroupParams(String keyword, int start, int count, int gid) {
		CommonParams commonParams = new CommonParams();
		commonParams.put("keyword", keyword);
		commonParams.put("gid", gid);
		commonParams.put("start", start);
		commonParams.put("count", count);
		return commonParams;
	}

}
