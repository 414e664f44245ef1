// Replacement for the audio recorder library that no registry serves, written from MainActivity's calls:
// c() is the one recorder; d() and a() need nothing here (WAV is the one format it writes), b() sets the folder,
// h/g/f/e the listeners;
// i() records 16 kHz mono 16-bit audio with android.media.AudioRecord, j() stops and writes a WAV file
// into the folder, which goes to the result listener.
package c.c.a.a;

import android.app.Application;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.zlw.main.recorderlib.recorder.RecordConfig;
import com.zlw.main.recorderlib.recorder.RecordHelper.RecordState;
import com.zlw.main.recorderlib.recorder.a.b_2;
import com.zlw.main.recorderlib.recorder.a.c_2;
import com.zlw.main.recorderlib.recorder.a.d_2;
import com.zlw.main.recorderlib.recorder.a.e;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class a_2 {
    private static final int SAMPLE_RATE = 16000;
    private static final a_2 INSTANCE = new a_2();

    private String dir = "";
    private e stateListener;
    private d_2 soundSizeListener;
    private c_2 resultListener;
    private b_2 dataListener;
    private volatile RecordState state = RecordState.IDLE;

    public static a_2 c() {
        return INSTANCE;
    }

    /**
     * Empty in this stub: the application and debug flag are dropped, whereas the library's
     * recorder keeps the application for starting recordings and uses the flag to turn its logging
     * on.
     */
    public void d(Application app, boolean debug) {
    }

    /**
     * The format is ignored and WAV is always written; the library's recorder switches its output
     * among MP3, WAV and PCM.
     */
    public void a(RecordConfig.RecordFormat format) {
    }

    public void b(String dir) {
        this.dir = dir;
    }

    public void h(e listener) {
        stateListener = listener;
    }

    public void g(d_2 listener) {
        soundSizeListener = listener;
    }

    public void f(c_2 listener) {
        resultListener = listener;
    }

    public void e(b_2 listener) {
        dataListener = listener;
    }

    /** Starts recording; does nothing while a recording runs. */
    public synchronized void i() {
        if (state == RecordState.RECORDING) {
            return;
        }
        int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        AudioRecord record;
        try {
            record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
            record.startRecording();
        } catch (RuntimeException ex) {
            if (stateListener != null) {
                stateListener.b(String.valueOf(ex.getMessage()));
            }
            return;
        }
        setState(RecordState.RECORDING);
        new Thread(() -> record(record, bufferSize)).start();
    }

    /** Stops recording; the WAV file goes to the result listener once written. */
    public synchronized void j() {
        if (state == RecordState.RECORDING) {
            setState(RecordState.STOP);
        }
    }

    private void record(AudioRecord record, int bufferSize) {
        ByteArrayOutputStream pcm = new ByteArrayOutputStream();
        byte[] buffer = new byte[bufferSize];
        while (state == RecordState.RECORDING) {
            int read = record.read(buffer, 0, buffer.length);
            if (read <= 0) {
                continue;
            }
            pcm.write(buffer, 0, read);
            if (dataListener != null) {
                byte[] data = new byte[read];
                System.arraycopy(buffer, 0, data, 0, read);
                dataListener.a(data);
            }
            if (soundSizeListener != null) {
                soundSizeListener.a(soundSize(buffer, read));
            }
        }
        record.stop();
        record.release();
        try {
            File file = new File(dir, "record_" + System.currentTimeMillis() + ".wav");
            writeWav(file, pcm.toByteArray());
            setState(RecordState.FINISH);
            if (resultListener != null) {
                resultListener.a(file);
            }
        } catch (IOException ex) {
            if (stateListener != null) {
                stateListener.b(String.valueOf(ex.getMessage()));
            }
        }
        setState(RecordState.IDLE);
    }

    /** Loudness of the samples in decibels, 0 for silence. */
    private static int soundSize(byte[] buffer, int length) {
        double sum = 0;
        for (int k = 0; k + 1 < length; k += 2) {
            short sample = (short) ((buffer[k] & 0xff) | (buffer[k + 1] << 8));
            sum += sample * sample;
        }
        double mean = sum / Math.max(1, length / 2);
        return mean > 1 ? (int) (10 * Math.log10(mean)) : 0;
    }

    private static void writeWav(File file, byte[] pcm) throws IOException {
        File parent = file.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
            out.writeBytes("RIFF");
            out.writeInt(Integer.reverseBytes(36 + pcm.length));
            out.writeBytes("WAVEfmt ");
            out.writeInt(Integer.reverseBytes(16));
            out.writeShort(Short.reverseBytes((short) 1));
            out.writeShort(Short.reverseBytes((short) 1));
            out.writeInt(Integer.reverseBytes(SAMPLE_RATE));
            out.writeInt(Integer.reverseBytes(SAMPLE_RATE * 2));
            out.writeShort(Short.reverseBytes((short) 2));
            out.writeShort(Short.reverseBytes((short) 16));
            out.writeBytes("data");
            out.writeInt(Integer.reverseBytes(pcm.length));
            out.write(pcm);
        }
    }

    private void setState(RecordState newState) {
        state = newState;
        if (stateListener != null) {
            stateListener.a(newState);
        }
    }
}
