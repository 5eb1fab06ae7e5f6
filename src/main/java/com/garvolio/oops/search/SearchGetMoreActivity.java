/*
 * Opens the "more results" screen for one search category. It reads the parcelable model from the
 * launching Intent and hands it to SearchGetMoreFragment through a RequestFragment.
 */
package com.garvolio.oops.search;

import com.garvolio.infrastructure.ui.base.BaseSwipeActivity;
import com.garvolio.infrastructure.ui.slidemaster.controlcenter.RequestFragment;
import com.garvolio.oops.R;
import com.garvolio.oops.search.fragment.SearchGetMoreFragment;
import com.garvolio.oops.search.model.SearchGetMoreTypeModel;

public class SearchGetMoreActivity extends BaseSwipeActivity {

	@Override
	public final void onSwipeEnter() {
		// If the extra is missing this gives null, and null is still passed on to the fragment.
		SearchGetMoreTypeModel model = getIntent().getParcelableExtra("search_get_more_model");
		RequestFragment request = new RequestFragment(SearchGetMoreFragment.class);
		request.putParcelableData(model);
		getMaster().addFragment(R.id.container, request);
	}
}
