package com.example.bbc.utility;

import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Handler;
import android.os.Looper;

import java.io.Serializable;

public class BeepPlayer implements Serializable {

    private final transient ToneGenerator toneGenerator;

    public BeepPlayer() {
        this.toneGenerator = new ToneGenerator(AudioManager.STREAM_SYSTEM, 100);
    }

    public void playBeep() {

        // Play the "beep" sound (tone 93)
        this.toneGenerator.startTone(93, 200);

        // Stop the tone after 200 ms
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                toneGenerator.stopTone();
            }
        }, 200);
    }

    public void release(){
        this.toneGenerator.release();
    }
}
