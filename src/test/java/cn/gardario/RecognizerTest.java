/*
 * Runs the recognizer and the dialog under Robolectric against SpeechServer, which is started as a
 * separate process, and feeds a recorded utterance through the shadow microphone in real time. The
 * class is its own listener: each callback appends a marker to calls. The tests pump the main
 * looper until enough entries arrive, then compare the sequence.
 */
package cn.gardario;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.view.View;

import java.nio.ByteBuffer;
import java.nio.file.*;
import java.util.*;
import java.util.concurrent.locks.LockSupport;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import cn.gardario.basic.*;
import cn.gardario.common.*;
import cn.gardario.pro.*;

@RunWith(RobolectricTestRunner.class)
public class RecognizerTest implements USCRecognizerListener, USCRecognizerDialogListener {
	Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	List<Object> calls = new ArrayList<>();
	byte[] speech;

	@BeforeClass
	public static void startServer() throws Exception {
		Process server = new ProcessBuilder("java", "stubs/SpeechServer.java").start();
		Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
		// Blocks until the server prints its address, which it does only after it starts listening
		// on 8080.
		server.getInputStream().read();
	}

	public RecognizerTest() throws Exception {
		speech = Files.readAllBytes(Path.of("/usr/share/pocketsphinx/test/data/goforward.raw"));
		// Arrays.copyOf pads with zeros, so the utterance is followed by twice its length of
		// silence for front VAD to detect the end.
		ByteBuffer audio = ByteBuffer.wrap(Arrays.copyOf(speech, speech.length * 3));
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			public int readInByteArray(byte[] data, int offset, int size, boolean isBlocking) {
				// 31250 ns per byte is 32000 bytes a second, which is 16 kHz 16-bit audio, so a
				// 3200-byte frame takes 100 ms.
				LockSupport.parkNanos(size * 31250L);
				audio.get(data, offset, size);
				return size;
			}
		});
	}

	void await(int count) {
		// Gives up after about 20 seconds without failing; the following assertion then reports
		// the shortfall.
		for (int i = 0; i < 2000 && calls.size() < count; i++) {
			ShadowLooper.idleMainLooper();
			LockSupport.parkNanos(10_000_000);
		}
	}

	View shown(String text) {
		ArrayList<View> views = new ArrayList<>();
		ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
		// Throws when no view shows the text, so it doubles as an assertion.
		return views.get(0);
	}

	void showDialog() {
		USCRecognizerDialog dialog = new USCRecognizerDialog(activity, "key");
		dialog.setListener(this);
		dialog.show();
	}

	@Test
	public void dialogRecognisesSpeechAndDismisses() {
		showDialog();
		await(2);
		assertEquals(Arrays.asList("go forward ten meters", null), calls);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void dialogWithoutNetworkOffersSettings() {
		shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		showDialog();
		shown("网络连接错误");
		shown("设置").performClick();
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
	}

	@Test
	public void recognizerReportsInOrder() {
		USCRecognizer recognizer = new USCRecognizer(activity, "key");
		recognizer.setListener(this);
		recognizer.start();
		assertEquals(USCRecognizerStatus.recording, recognizer.getStatus());
		await(5);
		assertEquals(Arrays.asList("start", "speech", true, "go forward ten meters", null), calls);
		assertEquals(USCRecognizerStatus.idle, recognizer.getStatus());
	}

	@Test
	public void uploadUserDataReportsErrors() {
		USCRecognizer recognizer = new USCRecognizer(activity, "key");
		recognizer.setListener(this);
		// The second server is expected to refuse the connection, which the test checks as
		// NETWORK_ERROR, code 2.
		for (String server : List.of("http://localhost:8080", "http://localhost:1")) {
			recognizer.setOption(USCRecognizer.OPTION_SERVER, server);
			recognizer.uploadUserData(List.of("前进"));
			await(calls.size() + 1);
		}
		assertEquals(Arrays.asList(null, 2), calls);
	}

	public void onResult(String result, boolean isLast) {
		calls.add(result);
	}

	public void onEnd(USCError error) {
		calls.add(error);
	}

	public void onRecordingStart() {
		calls.add("start");
	}

	public void onVolumeChange(int volume) {
	}

	public void onSpeechStart() {
		calls.add("speech");
	}

	public void onUploadUserData(USCError error) {
		calls.add(error == null ? null : error.code);
	}

	/**
	 * True when more bytes were recorded than the utterance holds, so recording ran into the
	 * padded silence before it stopped.
	 */
	public void onRecordingStop(List<byte[]> datas) {
		calls.add(datas.size() * 3200 > speech.length);
	}
}
