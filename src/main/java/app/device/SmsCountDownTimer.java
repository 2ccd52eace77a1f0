/*
 * A CountDownTimer bound to one Button. Each tick disables the button and shows the whole seconds
 * left; onFinish restores the label captured at construction and enables the button again. start()
 * must be called to begin.
 */
package app.device;

import android.app.Activity;
import android.os.CountDownTimer;
import android.widget.Button;

/**
 * Counts down on the "get code" button, which stays disabled until the time is over and then
 * shows its own text again.
 */
public class SmsCountDownTimer extends CountDownTimer {
	public Button button;
	public CharSequence text;

	public SmsCountDownTimer(Activity activity, Button button, long millisInFuture, long countDownInterval) {
		super(millisInFuture, countDownInterval);
		this.button = button;
		// The label is captured here, so the button should show its normal label when the timer is
		// created.
		this.text = button.getText();
	}

	@Override
	public void onTick(long millisUntilFinished) {
		button.setClickable(false);
		button.setEnabled(false);
		// Integer division drops the remainder: 59 999 ms left shows 59, and under one second
		// shows 0.
		button.setText(millisUntilFinished / 1000 + "秒后重新获取");
	}

	@Override
	public void onFinish() {
		button.setText(text);
		button.setEnabled(true);
		button.setClickable(true);
	}
}
