// Replacement for the audio recorder library that no registry serves: the recording settings.
package com.zlw.main.recorderlib.recorder;

public class RecordConfig {
    public enum RecordFormat {
        /**
         * Only WAV here; the library also offers MP3 and PCM.
         */
        WAV
    }
}
