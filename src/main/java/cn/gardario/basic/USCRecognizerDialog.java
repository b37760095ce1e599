/*
 * Shows speech recognition inside a dialog. The dialog's buttons reach this class through a
 * callback object, which checks the network and starts recording. Recognition events from the base
 * class decide what the dialog shows. Results go to the optional listener and are also collected
 * in a buffer, so the end handler can tell an empty session from a successful one.
 */
package cn.gardario.basic;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.gardario.ui.RecognitionDialog;
import cn.gardario.ui.RecognitionDialogListener;
import cn.gardario.asr.BaseRecognizer;
import cn.gardario.common.USCError;

/**
 * USCRecognizerDialog 是语音识别对话框类。使用时创建实例即可。
 */
public final class USCRecognizerDialog extends BaseRecognizer {

	/** 对话框显示控件 */
	RecognitionDialog uiDialog;
	/** 识别结果缓存 */
	StringBuilder resultBuffer = new StringBuilder();
	
	/**
	 * Shared with the callback: while false, stop() ends recording and shows the recognizing
	 * state; once true, a further stop() cancels instead.
	 */
	boolean finished = false;

	/**
	 * The callback keeps this instance so it can use its package fields, such as the buffer, the
	 * flag and the UI dialog.
	 */
	private RecognitionDialogListener dialogListener = new USCRecognizerDialogCallback(this);

	/** 识别回调 */
	USCRecognizerDialogListener listener;
	/** 说话结束后自动停止录音 */
	private boolean autoStop = true;

	/**
	 * 创建USCRecognizerDialog对象。
	 * @param context 上下文Context
	 * @param APP_KEY 应用Key
	 */
	public USCRecognizerDialog(Context context, String APP_KEY) {
		super(context, APP_KEY);
		uiDialog = new RecognitionDialog(context, dialogListener);
		//默认点击对话框外部不取消dialog
		uiDialog.setCanceledOnTouchOutside(false);
	}
	
    /**
     * 设置识别监听器
     * @param listener 识别监听器
     */
	public void setListener(USCRecognizerDialogListener listener) {
		this.listener = listener;
	}
	
    /**
     * 检测网络是否可用
     * @return 网络可用为true，否则为false
     */
	final boolean isNetworkAvailable() {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkinfo = cm.getActiveNetworkInfo();
		if (networkinfo == null || !networkinfo.isAvailable()) {
			return false;
		}
		return true;
	}

	/**
	 * 停止录音和识别，并取消对话框。
	 */
	@Override
	public void cancel() {
		super.cancel();
		uiDialog.cancel();
	}

	@Override
	protected void onRecognitionResult(String result, boolean isLast) {
		if (listener != null) {
			listener.onResult(result, isLast);
		}
		// The buffer is cleared only when the callback starts a new recording, so it holds every
		// result of the current session.
		resultBuffer.append(result);
	}

	@Override
	protected void onRecognitionEnd(int error_id) {
		finished = true;
		USCError error = errorMapper.toDialogError(error_id);
		
		if (listener != null) {
			listener.onEnd(error);
		}
		if (error != null) {
			uiDialog.showMessage(error.msg, false);
		} else {
			// With no error but an empty buffer, nothing was recognized, so the dialog stays open
			// with a message instead of being dismissed.
			if ("".equals(resultBuffer.toString())) {
				uiDialog.showMessage("没有听到声音", false);
			} else {
				uiDialog.dismiss();
			}
		}
	}

	@Override
	protected void onSpeechEnd() {
		if (autoStop) {
			stop();
		}
	}

	/**
	 * 如果正在录音，停止录音并开始识别
	 * 如果已经停止，等同于cancel
	 */
	@Override
	public void stop() {
		// For example, pressing the finish button twice: the first press stops recording, and the
		// second finds the flag set and cancels.
		if (!finished) {
			super.stop();
			finished = true;
			uiDialog.showRecognizing();
		} else {
			cancel();
		}
	}

	@Override
	protected void onVolumeUpdate(int volume) {
		uiDialog.updateVolume(volume);
	}

	@Override
	protected void onRecordingStart() {
		finished = false;
		uiDialog.showRecording();
	}

    /**
     * 显示识别对话框
     * @param autoStop 说话结束后是否自动停止录音；为false时点击对话框外部会取消对话框
     */
	public void show(boolean autoStop) {
		this.autoStop = autoStop;
		// When speech end stops recording automatically, touching outside is ignored; in manual
		// mode, touching outside cancels the dialog.
		uiDialog.setCanceledOnTouchOutside(!autoStop);
		uiDialog.show();
	}

    /**
     * 显示识别对话框
     */
	public void show() {
		// Keeps the earlier autoStop and outside-touch settings.
		uiDialog.show();
	}
}
