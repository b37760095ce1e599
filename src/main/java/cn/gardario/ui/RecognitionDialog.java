/*
 * Builds the dialog's views in code and switches them between states. Every show method goes
 * through showState, which sets the title, hides the volume bar and reuses one action button with
 * a new label and click handler, hiding the button when there is no label. Dialog start, recorder
 * init, action clicks and cancel are forwarded to the listener, which drives the recognition.
 */
package cn.gardario.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

/**
 * 识别对话框：标题提示，音量条，操作按钮，取消按钮。
 */
public class RecognitionDialog extends Dialog {
	private final RecognitionDialogListener listener;
	private final ProgressBar volume;
	private final Button action;

	public RecognitionDialog(Context context, RecognitionDialogListener listener) {
		super(context);
		this.listener = listener;
		volume = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		action = new Button(context);
		Button cancel = new Button(context);
		cancel.setText("取消");
		cancel.setOnClickListener(v -> cancel());
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(volume);
		layout.addView(action);
		layout.addView(cancel);
		setContentView(layout);
		// Covers both the cancel button, whose cancel() call fires this, and other cancels such as
		// the back key.
		setOnCancelListener(dialog -> listener.onCancel());
	}

	@Override
	protected void onStart() {
		super.onStart();
		listener.onStart();
	}

	public void onInitRecorder() {
		showState("正在启动", null, null);
		listener.onInitRecorder();
	}

	public void showRecording() {
		showState("请说话", "说完了", v -> listener.onSayOver());
		// Shown after showState, which always hides it.
		volume.setVisibility(View.VISIBLE);
	}

	public void showRecognizing() {
		showState("正在识别", null, null);
	}

	public void showMessage(String msg, boolean setting) {
		showState(msg, setting ? "设置" : null, v -> listener.onSetting());
	}

	public void updateVolume(int volume) {
		this.volume.setProgress(volume);
	}

	private void showState(String msg, String button, View.OnClickListener onClick) {
		setTitle(msg);
		volume.setVisibility(View.GONE);
		action.setVisibility(button == null ? View.GONE : View.VISIBLE);
		action.setText(button);
		action.setOnClickListener(onClick);
	}
}
