/*
 * Empty marker type; VoiceRecordingView casts whatever it holds to concrete host classes.
 */
package com.dordanor.Album;

public interface VoiceRecordingCallback {
}
