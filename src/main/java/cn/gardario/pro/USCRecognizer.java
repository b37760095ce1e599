/*
 * Exposes the base recognizer, tracks a status value and sends base-class events to one listener.
 * start() sets recording, and stop() or the recording-stopped event sets recognizing. The end of
 * recognition, with or without an error, sets idle. Error codes are turned into error objects by
 * errorMapper before the listener sees them.
 */
package cn.gardario.pro;

import android.content.Context;

import cn.gardario.asr.BaseRecognizer;
import cn.gardario.common.USCRecognizerStatus;

/**
 * 语音识别类
 */
public final class USCRecognizer extends BaseRecognizer {

	private USCRecognizerListener listener;
	/** 识别器状态 */
	private USCRecognizerStatus status = USCRecognizerStatus.idle;

	/**
	 * 创建USCRecognizer对象。
	 * 
	 * @param context
	 *            上下文Context
	 * @param usc_conf
	 *            配置信息
	 */
	public USCRecognizer(Context context, String usc_conf) {
		super(context, usc_conf);
	}

	/**
	 * 设置识别监听器
	 * 
	 * @param listener
	 *            识别监听器
	 */
	public void setListener(USCRecognizerListener listener) {
		// The same listener is registered with the base class for online events and kept here for
		// the callbacks this class sends.
		super.setOnlineListener(listener);
		this.listener = listener;
	}

	/**
	 * 获取一些属性值，该方法不需调用
	 * 
	 * @param key
	 *            查询属性Key
	 * @return Object 属性值
	 */
	@Override
	public Object getOption(int key) {
		return super.getOption(key);
	}

	/**
	 * 这个方法不需调用
	 * 
	 * @param front_vad_enable
	 *            是否需要开启前端VAD
	 */
	@Override
	public void setFrontVADEnabled(boolean front_vad_enable) {
		super.setFrontVADEnabled(front_vad_enable);
	}

	/**
	 * 设置其他一些属性值，该方法不需调用
	 * 
	 * @param key
	 *            设置属性的key
	 * @param value
	 *            要设置的属性值
	 * @return 设置成功返回true，否则返回false
	 */
	@Override
	public boolean setOption(int key, Object value) {
		return super.setOption(key, value);
	}

	/**
	 * 获取当前状态
	 * 
	 * @return idle：空闲
	 * @return recording：录音和识别都未结束
	 * @return recognizing：录音结束，识别未结束
	 */
	public USCRecognizerStatus getStatus() {
		return status;
	}

	/**
	 * 开始录音和识别
	 */
	@Override
	public void start() {
		// The status is set before the base call, so getStatus() already reads recording while
		// start runs.
		status = USCRecognizerStatus.recording;
		super.start();
	}

	/**
	 * 结束录音进入识别
	 */
	@Override
	public void stop() {
		status = USCRecognizerStatus.recognizing;
		super.stop();
	}

	@Override
	protected void onRecognitionEnd(int error_id) {
		// Set to idle on every end, whether it succeeded or failed, before the listener is told.
		status = USCRecognizerStatus.idle;
		if (listener != null) {
			listener.onEnd(errorMapper.toError(error_id));
		}
	}

	@Override
	protected void onUploadUserDataEnd(int error_id) {
		if (listener != null) {
			listener.onUploadUserData(errorMapper.toError(error_id));
		}
	}

	@Override
	protected void onSpeechStarted() {
		if (listener != null) {
			listener.onSpeechStart();
		}
	}

	@Override
	protected void onRecordingStopped() {
		super.onRecordingStopped();
		// Also covers recording that ends without stop() being called, so the status still moves
		// to recognizing.
		status = USCRecognizerStatus.recognizing;
		if (listener != null) {
			// The base class's recordedData field is passed to the listener as it is.
			listener.onRecordingStop(recordedData);
		}
	}
}
