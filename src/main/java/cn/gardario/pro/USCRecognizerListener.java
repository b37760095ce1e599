package cn.gardario.pro;

import cn.gardario.asr.OnlineRecognizerListener;
import cn.gardario.common.USCError;

import java.util.List;

/**
 * Set through USCRecognizer.setListener, which also passes it to the base class as its
 * OnlineRecognizerListener.
 */
public interface USCRecognizerListener extends OnlineRecognizerListener {
	
	/**
	 * 语音开始回调
	 */
	void onSpeechStart();

	/**
	 * 会话结束，失败或者成功都会触发
	 * 
	 * @param error
	 *            错误描述
	 */
	void onEnd(USCError error);

	/**
	 * 上传用户数据回调，失败或者成功都会触发
	 * 
	 * @param error
	 *            错误描述
	 */
	void onUploadUserData(USCError error);

	/**
	 * 录音结束抛出语音字节流回调
	 * 
	 * @param datas
	 *            语音字节流
	 */
	void onRecordingStop(List<byte[]> datas);

}
