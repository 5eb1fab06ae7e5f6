/*
 * Opens the search result screen and builds the model for SearchResultFragment from whichever
 * Intent extra is present. A ready-made model wins, then a star id and name, then a plain keyword.
 * If none is present, no fragment is added.
 */
package com.garvolio.oops.search;

import android.content.Intent;

import com.garvolio.infrastructure.ui.base.BaseSwipeActivity;
import com.garvolio.infrastructure.ui.slidemaster.controlcenter.RequestFragment;
import com.garvolio.oops.R;
import com.garvolio.oops.search.fragment.SearchResultFragment;
import com.garvolio.oops.search.model.SearchActionModel;

public class SearchResultActivity extends BaseSwipeActivity {

	@Override
	public final void onSwipeEnter() {
		Intent intent = getIntent();
		// The order matters: an Intent carrying several of these extras is handled by the first
		// matching branch only.
		if (intent.hasExtra("search_action_model")) {
			RequestFragment request = new RequestFragment(SearchResultFragment.class);
			request.putParcelableData(intent.getParcelableExtra("search_action_model"));
			getMaster().addFragment(R.id.container, request);
		} else if (intent.hasExtra("STAR_ID")) {
			// STAR_ID defaults to 0, and STAR_NAME is null if absent; both go into the model as
			// they are.
			int starid = intent.getIntExtra("STAR_ID", 0);
			String starname = intent.getStringExtra("STAR_NAME");
			RequestFragment request = new RequestFragment(SearchResultFragment.class);
			request.putParcelableData(new SearchActionModel(starid, starname));
			getMaster().addFragment(R.id.container, request);
		} else if (intent.hasExtra("search_keyword")) {
			String keyword = intent.getStringExtra("search_keyword");
			RequestFragment request = new RequestFragment(SearchResultFragment.class);
			request.putParcelableData(new SearchActionModel(keyword));
			getMaster().addFragment(R.id.container, request);
		}
	}
}
