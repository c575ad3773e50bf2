/*
 * Maps two system broadcasts to four app actions. An audio-becoming-noisy broadcast, for example
 * when headphones are unplugged, becomes ACTION_UNPLUGGED. A media-button key release becomes
 * play, next or previous. Play, pause, play/pause and the headset hook key all map to the single
 * play action, so the listener must decide whether that means play or pause. Other actions and key
 * codes send nothing.
 */
package com.torbedor.iReader.read.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.KeyEvent;

/**
 * Headset buttons and unplugging, turned into the app's own broadcasts that the reader's TTS
 * manager listens to.
 */
public class MediaButtonReceiver extends BroadcastReceiver {

    public static final String ACTION_PLAY = "com.torbedor.iReader.mediabutton.playmedia";
    public static final String ACTION_NEXT = "com.torbedor.iReader.mediabutton.nextmedia";
    public static final String ACTION_PREV = "com.torbedor.iReader.mediabutton.prevmedia";
    public static final String ACTION_UNPLUGGED = "com.torbedor.iReader.mediabutton.unpluged";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        String out = null;
        if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(action)) {
            out = ACTION_UNPLUGGED;
        } else if (Intent.ACTION_MEDIA_BUTTON.equals(action)) {
            KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            // Only the release of a key counts, so one press sends one broadcast.
            if (event == null || event.getAction() != KeyEvent.ACTION_UP) {
                return;
            }
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_HEADSETHOOK:
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                case KeyEvent.KEYCODE_MEDIA_PLAY:
                case KeyEvent.KEYCODE_MEDIA_PAUSE:
                    out = ACTION_PLAY;
                    break;
                case KeyEvent.KEYCODE_MEDIA_NEXT:
                    out = ACTION_NEXT;
                    break;
                case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                    out = ACTION_PREV;
                    break;
                // Any other key code leaves out as null, so no broadcast is sent.
                default:
                    break;
            }
        }
        if (out != null) {
            Intent broadcast = new Intent(out);
            // Setting the package keeps the broadcast within this app, so other apps do not
            // receive it.
            broadcast.setPackage(context.getPackageName());
            context.sendBroadcast(broadcast);
        }
    }
}
