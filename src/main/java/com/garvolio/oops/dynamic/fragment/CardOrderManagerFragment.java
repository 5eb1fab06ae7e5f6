/*
 * Screen for reordering group cards and saving the new order. bindViews fetches the cards from
 * api/fans/group/card/get and copies them into the cards list. Only after the response does it
 * create a GroupCardOrderAdapter over that same list, so drags rearrange cards directly. Save
 * joins the gids in their current order into a comma-separated string and posts it to
 * api/fans/group/card/set. saveCallback then shows a toast, posts event 998 and finishes the page,
 * and it re-enables the save button when the request ends. Cancel closes the page without sending
 * anything.
 */
package com.garvolio.oops.dynamic.fragment;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONObject;
import com.garvolio.infrastructure.app.AppRuntime;
import com.garvolio.infrastructure.errors.CommonParams;
import com.garvolio.infrastructure.errors.JsonHttpHandler;
import com.garvolio.infrastructure.errors.SignedHttpClient;
import com.garvolio.infrastructure.log.LogHub;
import com.garvolio.infrastructure.runtime.event.EventBus;
import com.garvolio.infrastructure.ui.base.BaseFragment;
import com.garvolio.infrastructure.util.ScreenUtil;
import com.garvolio.oops.R;
import com.garvolio.oops.common.pojo.Resp;

import com.garvolio.oops.common.ToastBuilder;
import com.garvolio.oops.dynamic.adapter.GroupCardOrderAdapter;
import com.garvolio.oops.dynamic.pojo.GroupCardGet;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

public class CardOrderManagerFragment extends BaseFragment {

    private View cancelView;
    private View saveView;

    private GroupCardOrderAdapter adapter;

    /**
     * This list is shared with the adapter. Its order at save time is the order that gets sent.
     */
    private List<GroupCardGet.GroupCardGetItem> cards;
    private RecyclerView recyclerView;
    @Override
    public final void onPreCreate() {
        setTrackPageView(true);
    }

    @Override
    public final View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_group_order_manager, container, false);
    }

    @Override
    public final void findViews() {
        // Hides the keyboard for whichever view holds focus when the views are looked up.
        ScreenUtil.hideKeyboard(getActivity().getCurrentFocus());
        cancelView = findViewInFragment(R.id.cancel);
        saveView = findViewInFragment(R.id.save);
        recyclerView = (RecyclerView) findViewInFragment(R.id.viewContainer);

    }


    @Override
    public final void initViews() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
    }

    @Override
    public final void bindViews() {
        // A new empty list is made on each bind, so cards is non-null before the response arrives.
        // Until then a save tap just finishes the page.
        cards = new ArrayList<GroupCardGet.GroupCardGetItem>();

        CommonParams params = new CommonParams();
        JsonHttpHandler<GroupCardGet> callback = new JsonHttpHandler<GroupCardGet>() {
            @Override
            public final void onOk(GroupCardGet groupCardGet) {
                Object[] logArgs = {groupCardGet, getResponseStr()};
                LogHub.printObjects();
                // card_list is appended to the shared list. The adapter is created here, so the
                // RecyclerView has no adapter before the first response.
                cards.addAll(groupCardGet.card_list);
                adapter = new GroupCardOrderAdapter(recyclerView,cards);
                recyclerView.setAdapter(adapter);
            }
        };
        SignedHttpClient.create().get("api/fans/group/card/get", params, callback);
    }
    @Override
    public final void setListeners() {
        saveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                v.setEnabled(false);// 避免重复点击
                // With zero or one card there is no order to change, so the page finishes without
                // a request.
                if (cards != null && cards.size() > 1) {
                    int size = cards.size();
                    StringBuilder stringBuilder = new StringBuilder();
                    for (int i = 0; i < size; i++) {
                        // Each gid is followed by a comma. For example, gids 7, 3 and 9 build
                        // "7,3,9,", and the next step trims this to "7,3,9".
                        stringBuilder.append(cards.get(i).gid).append(",");
                    }
                    if (size > 0) {
                        stringBuilder.delete(stringBuilder.length() - 1, stringBuilder.length());
                    }
                    if (stringBuilder.length() > 0) {
                        JSONObject param = new JSONObject();
                        param.put("order", stringBuilder.toString());
                        SignedHttpClient.create().postJson(getActivity().getApplicationContext(), "api/fans/group/card/set", param,
                                saveCallback);
                    }
                } else {
                    finishPage();
                }

            }
        });

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                closePage();
            }
        });

    }

    /**
     * A single callback created with the fragment and reused by every save click.
     */
    JsonHttpHandler<Resp> saveCallback = new JsonHttpHandler<Resp>() {
        @Override
        public final void onOk(Resp response) {
            ToastBuilder.with(getActivity()).setText(AppRuntime.getResString(R.string.common_save_successful)).show();
            // Posts event code 998 with no payload before the page finishes, so subscribers to
            // that code are told of the save.
            EventBus.getInstance().post(998, (Object) null);
            finishPage();
        }

        @Override
        public final void onSuccess(int statusCode, Header[] headers, String response) {
            super.onSuccess(statusCode, headers, response);
            Object[] logArgs = {response};
            LogHub.printObjects();
        }

        @Override
        public final void onFinish() {
            super.onFinish();
            saveView.setEnabled(true);// 上一次的请求返回了，可以重新请求
        }
    };

}
