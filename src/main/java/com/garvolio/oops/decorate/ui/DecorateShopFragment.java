/*
 * Shows the decoration shop as a three-column grid of typed rows built from one signed request.
 * loadShop fetches the index, rebuilds the items list as a ticker, a nav row, then a title row
 * followed by item cells for each module, and tells the adapter to redraw. The span lookup and the
 * adapter's holder factory both switch on the same item type numbers, so a new type needs a case
 * in each. Three event-bus receivers only redraw the grid on the UI thread, and taps lead to the
 * theme detail, theme shop or headwear shop. bindViews also fetches the profile to set the
 * account's Migoo member flag, which the headwear shop reads.
 */
package com.garvolio.oops.decorate.ui;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.garvolio.infrastructure.errors.CommonParams;
import com.garvolio.infrastructure.errors.JsonHttpHandler;
import com.garvolio.infrastructure.errors.SignedHttpClient;
import com.garvolio.infrastructure.runtime.event.EventBus;
import com.garvolio.infrastructure.runtime.event.EventReceiver;
import com.garvolio.infrastructure.ui.OnItemClickListener;
import com.garvolio.infrastructure.ui.adapter.MultiTypeAdapter;
import com.garvolio.infrastructure.ui.adapter.BaseViewHolder;
import com.garvolio.infrastructure.ui.adapter.TypedItem;
import com.garvolio.infrastructure.ui.base.BaseActivity;
import com.garvolio.infrastructure.ui.base.RefreshListFragment;
import com.garvolio.infrastructure.ui.slidemaster.controlcenter.RequestFragment;
import com.garvolio.infrastructure.util.ScreenUtil;
import com.garvolio.oops.R;
import com.garvolio.oops.account.AccountApi;
import com.garvolio.oops.account.AccountManager;
import com.garvolio.oops.account.pojo.ProfileGet;
import com.garvolio.oops.common.FragmentNavigator;
import com.garvolio.oops.common.list.RecyclerViewHelper;
import com.garvolio.oops.decorate.holder.HeadwearViewHolder;
import com.garvolio.oops.decorate.holder.NavViewHolder;
import com.garvolio.oops.decorate.holder.TickerViewHolder;
import com.garvolio.oops.decorate.holder.TitleViewHolder;
import com.garvolio.oops.decorate.holder.ThemeViewHolder;
import com.garvolio.oops.decorate.model.DecorateShopItem;
import com.garvolio.oops.decorate.model.DecorateShopListResponse;
import com.garvolio.oops.decorate.model.DecorateShopModule;
import com.garvolio.oops.decorate.model.DecorateShopTicker;
import com.garvolio.oops.decorate.model.DefaultDecorateShopTicker;
import com.garvolio.oops.decorate.theme.ThemeVersionHelper;
import com.garvolio.oops.plaza.holder.SpaceViewHolder;

import java.util.ArrayList;
import java.util.List;

public class DecorateShopFragment extends RefreshListFragment {

    private RecyclerView recyclerView;
    private GridLayoutManager layoutManager;
    private DecorateShopAdapter adapter;
    /**
     * These are the grid rows in display order; each TypedItem pairs a type number with its data,
     * and the span lookup and click listener index into it by adapter position.
     */
    private List<TypedItem> items;


    @Override
    public final void onLoadData() {
        getTitleBar().setTitleText("个性装扮");

        recyclerView = getRecyclerView();
        // setListeners dereferences adapter, so it relies on this method having run first.
        adapter = new DecorateShopAdapter(getContext());

        items = new ArrayList<>();

        adapter.setItems(items);
        recyclerView.setAdapter(adapter);

        // The receivers are registered under the numeric ids 20003, 150003 and 150006. Each one
        // only forces a redraw, so cells rebind from whatever their holders read, without sending
        // a new request.
        EventBus.getInstance().register(20003, loginStateListener);
        EventBus.getInstance().register(150003, stringUpdateListener);
        EventBus.getInstance().register(150006, purchaseListener);
    }

    private EventReceiver loginStateListener = new EventReceiver() {
        @Override
        public int onEvent(int arg1, Object arg2) {
            // The redraw is posted through runOnUiThread so that adapter calls happen on the main
            // thread, and the null check skips it when the fragment has no activity.
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                    }
                });
            }
            return 0;
        }
    };

    private EventReceiver stringUpdateListener = new EventReceiver() {
        @Override
        public int onEvent(int arg1, Object arg2) {
            // Unlike the other two receivers, this one redraws only for a String payload; any
            // other payload is ignored and 0 is still returned.
            if (arg2 instanceof String && getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                    }
                });
            }
            return 0;
        }
    };

    private EventReceiver purchaseListener = new EventReceiver() {
        @Override
        public int onEvent(int arg1, Object arg2) {
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                    }
                });
            }

            return 0;
        }
    };

    @Override
    public final void bindViews() {
        // The shop request and the profile request are sent independently, so either may finish
        // first.
        loadShop();

        AccountApi.getProfile(1, AccountManager.getInstance().getUid(), new JsonHttpHandler<ProfileGet>() {
            @Override
            public void onOk(ProfileGet profileGet) {
                // This only ever sets isMigooMember to true, when isMigoo is nonzero; a zero value
                // or missing migooInfo leaves the flag unchanged. HeadwearShopFragment reads this
                // flag to let non-VIP members use VIP-only headwear.
                if (profileGet.migooInfo != null) {
                    if (profileGet.migooInfo.isMigoo != 0) {
                        AccountManager.getInstance().isMigooMember = true;
                    }
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Attach and detach are paired with resume and pause, so the helper is bound to the grid
        // only while the fragment is resumed.
        RecyclerViewHelper.attach(recyclerView, layoutManager);
    }

    @Override
    public void onPause() {
        super.onPause();
        RecyclerViewHelper.detach(recyclerView, layoutManager);
    }

    @Override
    public final void setListeners() {
        // A theme cell opens its detail; the other cells take no tap.
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseViewHolder holder, int position) {
                // The type is read from items at the tapped position. Type 2 marks a theme cell
                // whose data is a DecorateShopItem, and that item's id is passed as theme_id.
                if (items.get(position).getItemType() == 2) {
                    RequestFragment request = new RequestFragment(ThemeDetailFragment.class);
                    request.putIntExtra("theme_id", ((DecorateShopItem) items.get(position).getData()).id);
                    FragmentNavigator.create((BaseActivity) getActivity(), DecorateShopFragment.this).withRequest(request).go();
                }
            }
        });
    }

    // The nav row's two labels open the headwear shop and the theme shop.
    private View.OnClickListener navListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Any view id other than navTheme falls through to the headwear shop.
            RequestFragment request = new RequestFragment(v.getId() == R.id.navTheme ? ThemeShopFragment.class : HeadwearShopFragment.class);
            FragmentNavigator.create((BaseActivity) getActivity(), DecorateShopFragment.this).withRequest(request).go();
        }
    };

    private void loadShop() {
        JsonHttpHandler<DecorateShopListResponse> callback = new JsonHttpHandler<DecorateShopListResponse>() {
            @Override
            public boolean isNullResult(DecorateShopListResponse data) {
                // The response counts as empty only when both tickers and modules are null or
                // empty; one non-empty list is enough for onOk to build a page.
                return !hasTickers(data) && !hasModules(data);
            }

            @Override
            public void onOk(DecorateShopListResponse data) {
                // Clearing first makes a reload, including one from clickForRefresh, replace the
                // rows instead of appending to the previous ones.
                items.clear();

                // The first row is always a ticker: the server's tickers when present, otherwise
                // one built from a fixed drawable, so the grid keeps the same header.
                if (hasTickers(data)) {
                    DecorateShopTicker ticker = new DecorateShopTicker(data.tickers);
                    ticker.forceUpdate = true;
                    items.add(new TypedItem(0, ticker));
                } else {
                    items.add(
                            new TypedItem(0,
                                    new DefaultDecorateShopTicker(R.drawable.member_head_skin)
                            )
                    );
                }

                // 导航
                items.add(new TypedItem(6, null));

                if (hasModules(data)) {
                    for (DecorateShopModule module : data.decorateShopModules) {
                        // A module whose item list is null or empty is skipped entirely, so no
                        // title row appears without cells under it.
                        if (module.decorateShopItems == null || module.decorateShopItems.size() <= 0) {
                            continue;
                        }

                        items.add(new TypedItem(4, module.name));

                        for (DecorateShopItem item : module.decorateShopItems) {
                            // An item becomes type 1 when isHeadwearItem() is true and type 2
                            // otherwise. For example, a module with four themes yields one
                            // full-width title row, then a row of three cells and a row of one.
                            items.add(new TypedItem(item.isHeadwearItem() ? 1 : 2, item));
                        }
                    }
                }

                // This is called once after all rows are added, so the adapter redraws the whole
                // rebuilt list in one pass.
                adapter.notifyDataSetChanged();
            }

            @Override
            protected ExceptionUiHost getExceptionHandlerImpl() {
                return DecorateShopFragment.this;
            }

            @Override
            public boolean isAutoToastNetError() {
                return true;
            }

            @Override
            public boolean isAutoToastServerError() {
                return true;
            }

            @Override
            public void clickForRefresh() {
                // A retry re-runs the whole request with a fresh callback, which clears and
                // rebuilds items on success.
                loadShop();
            }

            private boolean hasTickers(DecorateShopListResponse res) {
                return res.tickers != null && res.tickers.size() > 0;
            }

            private boolean hasModules(DecorateShopListResponse res) {
                return res.decorateShopModules != null && res.decorateShopModules.size() > 0;
            }
        };

        CommonParams params = new CommonParams();
        // The request goes through SignedHttpClient with pf and the theme version reported by
        // ThemeVersionHelper.
        params.put("pf", 2);
        params.put("v", ThemeVersionHelper.currentVersion());
        SignedHttpClient.getInstance().request("/api-skin-getindex", params, callback);
    }

    @Override
    public final RecyclerView.LayoutManager createLayoutManager() {
        // There are three spans per row. The lookup returns 3 for full-width rows and 1 for cells,
        // so three headwear or theme cells share a row.
        layoutManager = new GridLayoutManager(getContext(), 3);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // The lookup reads the same items list that onOk fills, so a position is only
                // valid while items and the adapter agree.
                int type = items.get(position).getItemType();
                // 轮播(0)、标题(4)、间隔(5)、导航(6)占满一行，头饰(1)与主题(2)每行三个
                switch (type) {
                case 0:
                case 6:
                case 4:
                case 5:
                    return 3;
                case 1:
                case 2:
                // An unknown type falls back to one span, like a single cell.
                default:
                    return 1;
                }
            }
        });

        return layoutManager;
    }

    final class DecorateShopAdapter extends MultiTypeAdapter {
        DecorateShopAdapter(Context context) {
            super(context);
        }

        @Override
        public final BaseViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            // The holder stays null for any view type without a case below.
            BaseViewHolder holder = null;

            View root;
            switch (viewType) {
            case 1:
                root = inflater.inflate(R.layout.decorate_shop_item_headwear, parent, false);
                holder = new HeadwearViewHolder(root);
                break;
            case 2:
                root = inflater.inflate(R.layout.decorate_shop_item_theme, parent, false);
                holder = new ThemeViewHolder(root);
                break;
            case 4:
                root = inflater.inflate(R.layout.decorate_shop_item_title, parent, false);
                holder = new TitleViewHolder(root);
                break;
            case 0:
                root = inflater.inflate(R.layout.decorate_shop_item_ticker, parent, false);
                holder = new TickerViewHolder(root);
                break;
            case 6:
                root = inflater.inflate(R.layout.decorate_shop_item_nav, parent, false);
                // The nav holder receives navListener, so its two labels navigate through this
                // fragment.
                holder = new NavViewHolder(root, navListener);
                break;
            case 5:
                // Type 5 needs no layout: a plain full-width View, 20.3dp tall and built from the
                // fragment's context, serves as a gap row.
                root = new View(DecorateShopFragment.this.getContext());
                root.setLayoutParams(new ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ScreenUtil.dpToPx(DecorateShopFragment.this.getContext(), 20.3f)
                        )
                );
                holder = new SpaceViewHolder(root);
                break;
            default:
                break;
            }

            return holder;
        }
    }

}
