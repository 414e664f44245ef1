// Replacement for the audio recorder library that no registry serves: the volume listener.
package com.zlw.main.recorderlib.recorder.a;

public interface d_2 {
    void a(int soundSize);
}
