// Replacement for the audio recorder library that no registry serves: the result listener.
package com.zlw.main.recorderlib.recorder.a;

public interface c_2 {
    void a(java.io.File result);
}
