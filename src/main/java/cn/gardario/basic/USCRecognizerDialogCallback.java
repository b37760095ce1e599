/*
 * Passes the dialog's button events back to the recognizer dialog by working directly on its
 * package-visible fields. Start checks the network before recording; a failed check marks the
 * session finished and shows an error.
 */
package cn.gardario.basic;

import android.content.Intent;

import cn.gardario.ui.RecognitionDialogListener;

class USCRecognizerDialogCallback implements RecognitionDialogListener {
	final USCRecognizerDialog dialog;
	
	USCRecognizerDialogCallback(USCRecognizerDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onStart() {
		dialog.finished = false;
		if (dialog.isNetworkAvailable()) {
			dialog.uiDialog.onInitRecorder();
		} else {
			// With the flag set, a later stop() cancels instead of trying to recognize.
			dialog.finished = true;
			dialog.uiDialog.showMessage("网络连接错误", true);
		}
	}

	@Override
	public void onSetting() {
		Intent intent = new Intent(
				android.provider.Settings.ACTION_WIRELESS_SETTINGS);
		dialog.context.startActivity(intent);
		dialog.uiDialog.dismiss();
	}

	@Override
	public void onInitRecorder() {
		// Empties the buffer before each start, so the end check sees only this session's text.
		dialog.resultBuffer.delete(0, dialog.resultBuffer.length());
		dialog.start();
	}

	@Override
	public void onSayOver() {
		dialog.stop();
	}

	@Override
	public void onCancel() {
		dialog.cancel();
		if (dialog.listener != null) {
			dialog.listener.onEnd(null);
		}
	}
	
}
