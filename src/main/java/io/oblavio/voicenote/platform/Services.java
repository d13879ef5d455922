/*
 * Looks up the first IPlatformHelper provider through ServiceLoader once, when the class
 * initialises; if none is found, that initialisation fails and every use of PLATFORM throws.
 */
package io.oblavio.voicenote.platform;

import io.oblavio.voicenote.platform.services.IPlatformHelper;

import java.util.ServiceLoader;

/**
 * Yükleyiciye özgü uygulamaları (Forge: ForgeClientNetwork) META-INF/services üzerinden bulur.
 */
public class Services {
    public static final IPlatformHelper PLATFORM = ServiceLoader.load(IPlatformHelper.class).findFirst()
            .orElseThrow(() -> new IllegalStateException("No IPlatformHelper service found"));
}
