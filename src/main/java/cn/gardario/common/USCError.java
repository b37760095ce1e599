/*
 * Error reported to listeners: a code with its message, both fixed at construction.
 */
package cn.gardario.common;

public class USCError {
	public final int code;
	public final String msg;

	public USCError(int code, String msg) {
		this.code = code;
		this.msg = msg;
	}
}
