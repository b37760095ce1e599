package cn.gardario.basic;

import cn.gardario.common.USCError;

/**
 * onEnd(null) is also sent when the user cancels the dialog.
 */
public interface USCRecognizerDialogListener {
	
	/**
     * 识别结果回调
     * @param result 识别结果
     * @param isLast 是否是最后一句结果
     */
	void onResult(String result, boolean isLast);
	
	/**
     * 识别结束回调，发生错误时参数包含错误描述，否则为null。
     * @param error 错误描述
     */
	void onEnd(USCError error);

}
