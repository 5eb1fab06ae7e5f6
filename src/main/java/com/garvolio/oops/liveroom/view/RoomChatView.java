/*
 * Chat input bar that passes non-empty text to a SendMsgListener. Sends are rate-limited by a
 * minimum interval between them, and the bar opens or closes the soft keyboard around its input.
 */
package com.garvolio.oops.liveroom.view;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.garvolio.infrastructure.util.DelegatingClickListener;
import com.garvolio.oops.R;
import com.garvolio.oops.liveroom.client.SoftInputUtils;

public class RoomChatView extends CustomBaseViewLinear implements View.OnClickListener {

	protected EditText inputEditText;
	protected Button sendButton;

	private SendMsgListener sendMsgListener;
	
	/**
	 * -1 means nothing has been sent yet, which lets the first send skip the interval check.
	 */
	public long lastSendTime = -1;  // 上次发送时间
	public long sendTimestamp = -1; 
	/**
	 * With the default of 0, a second send in the same millisecond as the last one is refused.
	 */
	public int minSendIntervalSeconds = 0;

	public RoomChatView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public interface SendMsgListener {
		public void onSendMessage(String msg);
	}

	public void setSendMsgCallback(SendMsgListener listener) {
		sendMsgListener = listener;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.room_chat;
	}

	@Override
	protected final void initViews() {
		inputEditText = (EditText) findViewById(R.id.edittext_chat);
		sendButton = (Button) findViewById(R.id.btn_send);
		sendButton.setOnClickListener(new DelegatingClickListener(this));
	}

	public String getChatContent() {
		return inputEditText.getText().toString();
	}

	public final void clearHint() {
		inputEditText.setHint("");
	}

	public CharSequence getHint() {
		return inputEditText.getHint();
	}

	public void setHint(String hint) {
		inputEditText.setHint(hint);
	}

	public final void showKeyboard() {
		SoftInputUtils.showKeyboard(context, inputEditText);
	}

	/**
	 * Starts typing: focuses the input and opens the keyboard.
	 */
	public final void openChat() {
		inputEditText.requestFocus();
		showKeyboard();
	}

	/**
	 * Ends typing: the input loses focus and the keyboard closes.
	 */
	public final void stopChat() {
		inputEditText.clearFocus();
		// The keyboard is hidden only when the view's context is an Activity. Otherwise focus is
		// cleared and the keyboard is left as it is.
		if (context instanceof Activity) {
			SoftInputUtils.hideKeyboard((Activity) context, inputEditText.getWindowToken());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_send:
			String text = getChatContent();
			// Only zero-length text is ignored, and silently; text made of spaces is still sent.
			if (!TextUtils.isEmpty(text)) {
			    // The interval check is inclusive: with 3 seconds and a last send at 10000 ms, a
			    // click at 13000 is refused and one at 13001 is sent.
			    if (lastSendTime != -1
                        && System.currentTimeMillis() - lastSendTime <= minSendIntervalSeconds * 1000) {
                    String tooFastStr = getContext().getString(R.string.room_live_chattoofast);
                    Toast.makeText(getContext(), tooFastStr, Toast.LENGTH_SHORT).show();
                } else {
                    // The time is recorded and the input cleared even when no listener is set. The
                    // text is then dropped, and the next send is still throttled.
                    lastSendTime = System.currentTimeMillis();
                    if (sendMsgListener != null) {
                        sendMsgListener.onSendMessage(text);
                    }
                    
                    inputEditText.setText("");
                }
			}
			break;

		default:
			break;
		}
	}
}
