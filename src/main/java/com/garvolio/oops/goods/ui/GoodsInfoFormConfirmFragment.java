/*
 * Final confirmation step for publishing or editing goods: it extends the organizer account form,
 * copies the entered seller account into the goods' address block on submit, and posts the whole
 * goods record as JSON to /api-goods-create. The goodsInfo and isEdit extras are read in onCreate,
 * so onSubmit relies on onCreate having run. A progress dialog stays open for the request. A reply
 * with a page URL opens that page and switches to the third tab; anything else shows a failure
 * toast.
 */
package com.garvolio.oops.goods.ui;

import android.os.Bundle;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garvolio.infrastructure.app.AppRuntime;
import com.garvolio.infrastructure.errors.JsonHttpHandler;
import com.garvolio.infrastructure.errors.SignedHttpClient;
import com.garvolio.infrastructure.runtime.event.EventBus;
import com.garvolio.infrastructure.ui.slidemaster.controlcenter.ControlCenter;
import com.garvolio.infrastructure.util.StringUtils;
import com.garvolio.oops.R;
import com.garvolio.oops.common.AppNavigator;
import com.garvolio.oops.common.DialogBuilder;
import com.garvolio.oops.common.ToastBuilder;
import com.garvolio.oops.goods.model.CreateGoodsResponse;
import com.garvolio.oops.goods.model.GoodsInfo;
import com.garvolio.oops.raisefund.pojo.OrganizerAccountInfo;

import java.io.UnsupportedEncodingException;

/** 商品确认发布页 **/
public class GoodsInfoFormConfirmFragment extends OrganizerAccountInfoFragment {
  /** 确认信息 */
  private GoodsInfo goodsInfo;
  /**
   * Only changes texts: the submit label, the progress title and the failure toast; both modes
   * post to the same path.
   */
  private boolean isEditMode;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    goodsInfo = (GoodsInfo) delegate.getRequest().getParcelableExtra("goodsInfo", GoodsInfo.class.getClassLoader());
    isEditMode = delegate.getRequest().getBooleanExtra("isEdit", false);
  }

  @Override
  protected final String getSubmitLabel() {
    return isEditMode ? "重新提交审核" : "提交审核";
  }

  @Override
  protected final void onSubmit(final OrganizerAccountInfo accountInfo) {
    /** 卖家数据 **/
    goodsInfo.address.alipayAccount = accountInfo.alipayAccount;
    goodsInfo.address.alipayName = accountInfo.alipayName;
    goodsInfo.address.email = accountInfo.email;
    // Field names differ between the two models: numberId fills identityNumber and cardPics fills
    // identityPices.
    goodsInfo.address.identityNumber = accountInfo.numberId;
    goodsInfo.address.mobile = accountInfo.mobile;
    goodsInfo.address.uid = accountInfo.uid;
    goodsInfo.address.name = accountInfo.name;
    goodsInfo.address.identityPices = accountInfo.cardPics;

    final MaterialDialog dialog;
    try {
      dialog =
          DialogBuilder.create(
              new MaterialDialog.Builder(getContext())
                  .title(isEditMode ? "正在更新商品信息" : "正在发布商品")
                  .content(R.string.please_wait)
                  .progress(true, 0))
          .show();

      JsonHttpHandler<CreateGoodsResponse> handler =
          new JsonHttpHandler<CreateGoodsResponse>() {
            @Override
            public final void onOk(final CreateGoodsResponse data) {
              // The dialog closes before the toast or the navigation, whichever outcome follows.
              if (dialog != null) {
                dialog.dismiss();
              }
              // A reply counts as success only with a non-blank url, which is the page opened
              // next.
              if ((data == null) || !StringUtils.isNotBlank(data.url)) {
                ToastBuilder.with(getContext())
                    .setText(
                        isEditMode
                            ? "商品信息更新失败，请重试"
                            : "创建商品失败，请重试")
                    .show();
              } else {
                // Posts event 150001 with no payload, then opens the returned url through
                // AppNavigator.openFansWeb and selects the third tab.
                EventBus.getInstance().post(150001, null);
                AppNavigator.openFansWeb(getActivity(), data.url, "商品详情界面");
                setTabIndex(ControlCenter.Tab.THIRD);
              }
            }

            @Override
            public final void onProcessFinish(boolean success) {
              super.onProcessFinish(success);
              // A failed or empty reply closes the dialog too; success closed it in onOk.
              if (!success && dialog != null) {
                dialog.dismiss();
              }
            }

            @Override
            public final boolean isAutoToastNetError() {
              return true;
            }

            @Override
            public final boolean isAutoToastServerError() {
              return true;
            }
          };

      JSONObject body = new JSONObject();
      body.put("id", goodsInfo.id);
      body.put("uid", goodsInfo.uid);
      body.put("gid", goodsInfo.gid);
      // info, specification and address are each serialized to a JSON string and stored as string
      // values, so the body nests them as text rather than as objects; the specification goes
      // under the key detail.
      body.put("info", JSON.toJSONString(goodsInfo.info));
      body.put("detail", JSON.toJSONString(goodsInfo.specification));
      body.put("address", JSON.toJSONString(goodsInfo.address));
      String json = body.toJSONString();
      SignedHttpClient.getInstance().postJson(AppRuntime.getAppContext(), "/api-goods-create", json, handler);
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
    }
  }
}
