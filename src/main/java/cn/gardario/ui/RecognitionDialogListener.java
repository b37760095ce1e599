/*
 * What RecognitionDialog asks of its owner: start, settings, recorder init, end of speech and
 * cancel.
 */
package cn.gardario.ui;

public interface RecognitionDialogListener {
	void onStart();

	void onSetting();

	void onInitRecorder();

	void onSayOver();

	void onCancel();
}
