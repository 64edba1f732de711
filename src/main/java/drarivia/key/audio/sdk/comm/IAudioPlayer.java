/*
 * Callbacks a player receives: create, prepare and play a command buffer, finish playing, destroy,
 * and after a send.
 */
package drarivia.key.audio.sdk.comm;

import drarivia.key.audio.sdk.AudioKeyExcep;

public interface IAudioPlayer {
    void onCreate() throws AudioKeyExcep;
    void onPrePlay(byte[] cmd, int len) throws AudioKeyExcep;
    void onPlay(byte[] cmd, int len) throws AudioKeyExcep;
    void onPostPlay();
    void onDestroy();
    void onPostSend();
}
