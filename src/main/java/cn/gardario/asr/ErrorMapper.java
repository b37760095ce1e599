/*
 * Turns recognizer error codes into USCError; 0 means success and gives null, and codes 1 to 3
 * index the message table.
 */
package cn.gardario.asr;

import cn.gardario.common.USCError;

/** 把错误码转换为错误描述 */
public class ErrorMapper {
	static final int RECORDER_ERROR = 1, NETWORK_ERROR = 2, SERVER_ERROR = 3;

	private static final String[] MESSAGES = { null, "录音机启动失败", "网络连接错误", "识别服务出错" };

	public USCError toError(int error_id) {
		return error_id == 0 ? null : new USCError(error_id, MESSAGES[error_id]);
	}

	public USCError toDialogError(int error_id) {
		return toError(error_id);
	}
}
