/*
 * Records 16 kHz mono PCM from the microphone on a worker thread in 100 ms frames, reports volume
 * and, with front VAD on, speech start and end, then posts the recording to the server's
 * /recognize path. stop() ends recording but still sends the audio for recognition; cancel()
 * clears the session, so nothing is sent and queued callbacks are dropped. Subclasses implement
 * onRecognitionEnd and may override the other hooks.
 */
package cn.gardario.asr;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import static java.nio.charset.StandardCharsets.UTF_8;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * 识别器基类，回调都在主线程。
 */
public abstract class BaseRecognizer {
	/** 识别服务器地址，如"http://host:port" */
	public static final int OPTION_SERVER = 1;
	/** 一帧100毫秒，16kHz 16位单声道 */
	private static final int FRAME = 3200;

	public final Context context;
	protected final ErrorMapper errorMapper = new ErrorMapper();
	protected List<byte[]> recordedData;

	private final String appKey;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private String server = "http://localhost:8080";
	private boolean frontVad = true;
	private OnlineRecognizerListener onlineListener;
	/**
	 * Thread of the current session, null after cancel(); the loop and post() compare against it,
	 * so a new start() or cancel() silences the old thread.
	 */
	private volatile Thread session;
	private volatile boolean recording;

	protected BaseRecognizer(Context context, String appKey) {
		this.context = context;
		this.appKey = appKey;
	}

	protected void setOnlineListener(OnlineRecognizerListener listener) {
		onlineListener = listener;
	}

	public Object getOption(int key) {
		return key == OPTION_SERVER ? server : null;
	}

	public boolean setOption(int key, Object value) {
		if (key == OPTION_SERVER) {
			server = (String) value;
		}
		return key == OPTION_SERVER;
	}

	public void setFrontVADEnabled(boolean front_vad_enable) {
		frontVad = front_vad_enable;
	}

	public void start() {
		recordedData = new ArrayList<>();
		recording = true;
		session = new Thread(this::record);
		session.start();
	}

	public void stop() {
		recording = false;
	}

	public void cancel() {
		session = null;
	}

	/** 上传用户词表 */
	public void uploadUserData(List<String> words) {
		new Thread(() -> {
			// The words go up as one newline-joined body; the result bypasses post(), so cancel()
			// does not suppress it.
			int error = send("/upload", List.of(String.join("\n", words).getBytes(UTF_8)), new StringBuilder());
			handler.post(() -> onUploadUserDataEnd(error));
		}).start();
	}

	private void record() {
		List<byte[]> data = recordedData;
		AudioRecord recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, 16000, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT, FRAME * 10);
		if (recorder.getState() != AudioRecord.STATE_INITIALIZED) {
			post(() -> onRecognitionEnd(ErrorMapper.RECORDER_ERROR));
			return;
		}
		recorder.startRecording();
		post(this::onRecordingStart);
		// 前端VAD：音量过半算说话，之后安静半秒算结束；-1为还没说话
		int quiet = -1;
		while (recording && session == Thread.currentThread()) {
			byte[] frame = new byte[FRAME];
			// A short or failed read ends recording like stop(), and the frames read so far are
			// still recognized.
			if (recorder.read(frame, 0, FRAME) < FRAME) {
				break;
			}
			data.add(frame);
			long sum = 0;
			for (int i = 0; i < FRAME; i += 2) {
				int sample = (short) ((frame[i] & 0xff) | (frame[i + 1] << 8));
				sum += sample * sample;
			}
			// sum * 2 / FRAME is the mean square over 1600 samples: 999 gives log10(1000) = 3,
			// volume 33; volume exceeds 50 only from about 38905 (RMS near 197); full scale
			// reaches the 100 cap.
			int volume = (int) Math.min(100, 100 / 9.0 * Math.log10(1 + sum * 2 / FRAME));
			post(() -> onVolumeUpdate(volume));
			if (frontVad && volume > 50) {
				if (quiet < 0) {
					post(this::onSpeechStarted);
				}
				quiet = 0;
			} else if (frontVad && quiet >= 0 && ++quiet == 5) {
				post(this::onSpeechEnd);
			}
		}
		recorder.release();
		// Skipped after cancel() or a newer start(); after stop() the result is posted before
		// onRecognitionEnd, and only on error 0.
		if (session == Thread.currentThread()) {
			post(this::onRecordingStopped);
			StringBuilder text = new StringBuilder();
			int error = send("/recognize", data, text);
			if (error == 0) {
				post(() -> onRecognitionResult(text.toString(), true));
			}
			post(() -> onRecognitionEnd(error));
		}
	}

	/** 在主线程回调，会话取消或换了时不回调 */
	private void post(Runnable hook) {
		// Captured on the worker so the session check happens when the hook finally runs, dropping
		// hooks queued before cancel().
		Thread owner = Thread.currentThread();
		handler.post(() -> {
			if (session == owner) {
				hook.run();
			}
		});
	}

	/** 应答文本追加到text，返回错误码 */
	private int send(String path, List<byte[]> body, StringBuilder text) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(
					server + path + "?appkey=" + URLEncoder.encode(appKey, UTF_8)).openConnection();
			connection.setDoOutput(true);
			OutputStream out = connection.getOutputStream();
			for (byte[] part : body) {
				out.write(part);
			}
			out.close();
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				connection.disconnect();
				return ErrorMapper.SERVER_ERROR;
			}
			text.append(new String(connection.getInputStream().readAllBytes(), UTF_8).trim());
			connection.disconnect();
			return 0;
		} catch (IOException e) {
			// Refused or failed connections give NETWORK_ERROR; a reply other than 200 gives
			// SERVER_ERROR.
			return ErrorMapper.NETWORK_ERROR;
		}
	}

	protected void onRecordingStart() {
		if (onlineListener != null) {
			onlineListener.onRecordingStart();
		}
	}

	protected void onVolumeUpdate(int volume) {
		if (onlineListener != null) {
			onlineListener.onVolumeChange(volume);
		}
	}

	protected void onRecognitionResult(String result, boolean isLast) {
		if (onlineListener != null) {
			onlineListener.onResult(result, isLast);
		}
	}

	protected void onSpeechStarted() {
	}

	protected void onSpeechEnd() {
		// With front VAD on, this default ends recording half a second after speech stops.
		stop();
	}

	protected void onRecordingStopped() {
	}

	protected void onUploadUserDataEnd(int error_id) {
	}

	protected abstract void onRecognitionEnd(int error_id);
}
