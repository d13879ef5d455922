/*
 * Holds the mod's identifier, display name and a shared logger named after it.
 */
package io.oblavio.voicenote;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Constants {
    public static final String MOD_ID   = "voicenote";
    public static final String MOD_NAME = "VoiceNote";
    public static final Logger LOG = LoggerFactory.getLogger(MOD_NAME);
}
