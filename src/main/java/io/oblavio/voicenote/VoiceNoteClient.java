/*
 * Recording state shared with VoiceNoteHUDOverlay, which reads both fields while rendering.
 */
package io.oblavio.voicenote;

public class VoiceNoteClient {

    public static boolean isHoldingRecord = false;
    public static long holdRecordStartTime = 0;
}
