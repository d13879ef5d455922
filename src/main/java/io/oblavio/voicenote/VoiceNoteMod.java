/*
 * Forge entry point whose constructor does all the setup: it calls ForgeNetwork.register first,
 * then registers a config-screen factory that passes the calling screen as parent, and then a HUD
 * listener at normal priority that does not receive cancelled events.
 */
package io.oblavio.voicenote;

import net.minecraftforge.client.ConfigScreenHandler;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;

@Mod(Constants.MOD_ID)
public class VoiceNoteMod {

    public VoiceNoteMod() {
        ForgeNetwork.register();
        // Mod listesindeki "Config" düğmesi ayarlar ekranını açar
        ModLoadingContext.get().registerExtensionPoint(ConfigScreenHandler.ConfigScreenFactory.class,
                () -> new ConfigScreenHandler.ConfigScreenFactory((mc, parent) -> new VoiceNoteSettingsScreen(parent)));
        // Oyun içi HUD çizildikten sonra kayıt göstergesini çiz
        MinecraftForge.EVENT_BUS.addListener(EventPriority.NORMAL, false, RenderGuiEvent.Post.class,
                event -> VoiceNoteHUDOverlay.render(event.getGuiGraphics()));
    }
}
