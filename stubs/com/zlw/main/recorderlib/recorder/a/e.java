// Replacement for the audio recorder library that no registry serves: the state listener.
package com.zlw.main.recorderlib.recorder.a;

import com.zlw.main.recorderlib.recorder.RecordHelper;

public interface e {
    void a(RecordHelper.RecordState state);

    void b(String error);
}
