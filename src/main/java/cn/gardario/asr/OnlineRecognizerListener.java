/*
 * Receives the result, recording start and volume that BaseRecognizer forwards when a listener is
 * set.
 */
package cn.gardario.asr;

public interface OnlineRecognizerListener {
	void onResult(String result, boolean isLast);

	void onRecordingStart();

	/** 音量0到100 */
	void onVolumeChange(int volume);
}
