// Replacement for the audio recorder library that no registry serves: the data listener.
package com.zlw.main.recorderlib.recorder.a;

public interface b_2 {
    void a(byte[] data);
}
