/*
 * Shows the praise (like) button and its count for one raise fund entry, and remembers locally
 * that the entry was praised once a request succeeds. setPraiseData must run before any click: it
 * stores the ids and count and picks the icon and enabled state from a preference flag keyed by
 * raiser uid and raise id. A click disables the image, sends the praise request through
 * praiseCallback and starts a spring scale animation that restarts itself until that flag is set
 * or the request fails. On success the callback posts message 100 to the handler, which shows the
 * count plus one, keeps the image disabled and commits the flag. Both failure callbacks set
 * praiseFailed and re-enable the image with the unliked icon so the user can retry.
 */
package com.garvolio.oops.raisefund.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvolio.infrastructure.cache.PreferenceWrapper;
import com.garvolio.infrastructure.errors.JsonHttpHandler;
import com.garvolio.infrastructure.image.BitmapUtils;
import com.garvolio.infrastructure.util.DelegatingClickListener;
import com.garvolio.oops.R;
import com.garvolio.oops.common.CommonUtils;
import com.garvolio.oops.common.ToastBuilder;
import com.garvolio.oops.common.pojo.Resp;
import com.garvolio.oops.liveroom.view.CustomBaseViewRelative;
import com.garvolio.oops.raisefund.RaiseFundApi;
import com.garvolio.oops.raisefund.callback.RaiseFundListener;
import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringConfig;
import com.facebook.rebound.SpringSystem;

import cz.msebera.android.httpclient.Header;

public class RaiseFundPraiseView extends CustomBaseViewRelative implements View.OnClickListener{

    private ImageView praiseImage ;
    private TextView praiseNumText ;
    private RaiseFundListener listener ;
    private int raiseId ;
    private int raiserUid ;
    /**
     * Shared by the animation listener and praiseCallback: set true by either failure callback and
     * reset to false on each click, it ends the animation loop and keeps the liked icon from being
     * shown when the spring comes to rest.
     */
    private boolean praiseFailed = false;
    /**
     * Count as last given to setPraiseData; the success handler displays this value plus one
     * without changing the field.
     */
    private int praiseNum ;
    public RaiseFundPraiseView(Context context) {
        super(context);
    }

    public RaiseFundPraiseView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.raise_fund_detail_praise_layout;
    }

    @Override
    protected final void initViews() {
        praiseImage = (ImageView)findViewById(R.id.img_praise);
        praiseNumText = (TextView)findViewById(R.id.txt_praise_num);
        praiseImage.setOnClickListener(new DelegatingClickListener(this));
    }

    public void setListener(RaiseFundListener listener) {
        this.listener = listener;
    }

    /**
     * Reads the flag the success handler stores under the same key, and returns false when it was
     * never stored.
     */
    private static boolean isPraised(int raiserUid , int raiseId){
        boolean praised = PreferenceWrapper.getInstance().getBoolean(CommonUtils.buildRaiseFundKey(raiserUid,raiseId),false);
        return praised ;
    }

    public final void setPraiseData(int raiserUid, int raiseId , int praiseNum){
        this.raiseId = raiseId ;
        this.raiserUid = raiserUid ;
        this.praiseNum = praiseNum ;
        // An entry already praised is shown liked and disabled, so no second request can start
        // from this view.
        if(isPraised(raiserUid,raiseId)){
            praiseImage.setEnabled(false);
            BitmapUtils.setImageFromResource(praiseImage,this.getResources(),R.drawable.support_like);
        }else {
            praiseImage.setEnabled(true);
            BitmapUtils.setImageFromResource(praiseImage,this.getResources(),R.drawable.support_unlike);
        }

        // A zero or negative count shows the tip string in place of a number, for example 0 gives
        // the tip and 12 gives "12".
        if(praiseNum > 0){
            praiseNumText.setText(String.valueOf(praiseNum));
        }else {
            praiseNumText.setText(getResources().getString(R.string.raise_fund_detail_raise_tip));
        }
    }

    /**
     * Success is routed through this Handler so the text, enabled state and preference update run
     * on the thread that built the view.
     */
    Handler handler = new Handler(){
        @Override
        public final void handleMessage(Message message){
            super.handleMessage(message);
            switch (message.what){
                case 100:
                    // praise succeeded: show the new count and remember it locally
                    praiseNumText.setText(String.valueOf(praiseNum + 1));
                    praiseImage.setEnabled(false);
                    // Same key as isPraised, so later setPraiseData calls and the running
                    // animation's check both see the entry as praised.
                    PreferenceWrapper.getInstance().putBoolean(CommonUtils.buildRaiseFundKey(raiserUid,raiseId),true);
                    PreferenceWrapper.getInstance().commit();
                    break;
            }
        }
    };

    private void startPraiseAnimation(){
        // Each call builds a fresh SpringSystem and spring with tension 40 and friction 5; the
        // spring starts at 0 and setEndValue(1.0) drives the scale toward 1 with an initial push.
        final Spring spring = SpringSystem.create().createSpring();
        spring.setSpringConfig(new SpringConfig(40,5));
        spring.setVelocity(8);
        spring.addListener(new SimpleSpringListener(){
            @Override
            public final void onSpringAtRest(Spring spring) {
                super.onSpringAtRest(spring);
                // Only shows the liked icon if no failure arrived, so the failure callbacks'
                // unliked icon is not overwritten.
                if(!praiseFailed){
                    BitmapUtils.setImageFromResource(praiseImage,RaiseFundPraiseView.this.getResources(),R.drawable.support_like);
                }
            }
            @Override
            public final void onSpringUpdate(Spring spring) {
                final float variablesScale = (float) spring.getCurrentValue() ;
                // Values below 0.1 are skipped so the image is never scaled down to almost nothing
                // at the start of a pulse.
                if(variablesScale < 0.1f) return;
                praiseImage.setScaleX(variablesScale);
                praiseImage.setScaleY(variablesScale);
                // keep animating until the praise request has finished
                if(variablesScale == 1.0f && !praiseFailed ){
                    if(!isPraised(raiserUid,raiseId)){
                        startPraiseAnimation();
                    }
                }
            }
        });
        spring.setEndValue(1.0);
    }

    JsonHttpHandler<Resp> praiseCallback = new JsonHttpHandler<Resp>(){

        @Override
        public final void onOk(Resp resp) {
            // Only shows the toast and posts message 100; all state changes happen in the handler.
            ToastBuilder.with(getContext()).setText("点赞成功").show() ;
            handler.sendEmptyMessage(100);
        }

        @Override
        public final void onFailure(int statusCode, Header[] headers, byte[] responseBytes, Throwable error) {
            super.onFailure(statusCode, headers, responseBytes, error);
            ToastBuilder.with(getContext()).setText("点赞失败,请重试").show() ;
            praiseFailed = true ;
            praiseImage.setEnabled(true);
            BitmapUtils.setImageFromResource(praiseImage,getResources(),R.drawable.support_unlike);
        }

        @Override
        public final void onFailedByServerResponse(int errorCode, String errorMsg, Resp resp) {
            super.onFailedByServerResponse(errorCode, errorMsg, resp);
            praiseFailed = true ;
            praiseImage.setEnabled(true);
            BitmapUtils.setImageFromResource(praiseImage,getResources(),R.drawable.support_unlike);
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()){
        case R.id.img_praise:
            //点赞
            praiseImage.setEnabled(false);
            praiseFailed = false ;
            // Uses the raiseId from the last setPraiseData call.
            RaiseFundApi.praiseRaiseFund(raiseId,praiseCallback);
            startPraiseAnimation();
            break;
        }

    }
}
