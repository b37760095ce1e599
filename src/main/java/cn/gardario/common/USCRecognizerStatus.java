/*
 * Recognizer states; the test expects recording right after start() and idle after the last
 * callback.
 */
package cn.gardario.common;

public enum USCRecognizerStatus {
	idle, recording, recognizing
}
