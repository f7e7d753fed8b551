/*
 * Plays a 200 ms alert tone on the system stream at maximum volume, and a main-looper callback
 * also stops it after 200 ms; release frees the tone generator.
 */
package com.example.bbc.utility;

import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Handler;
import android.os.Looper;

import java.io.Serializable;

public class BeepPlayer implements Serializable {

    /**
     * Transient, so Java serialization skips the generator and a deserialized instance holds none.
     */
    private final transient ToneGenerator toneGenerator;

    public BeepPlayer() {
        this.toneGenerator = new ToneGenerator(AudioManager.STREAM_SYSTEM, ToneGenerator.MAX_VOLUME);
    }

    public void playBeep() {

        // Play the "beep" sound
        this.toneGenerator.startTone(ToneGenerator.TONE_CDMA_ALERT_CALL_GUARD, 200);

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
