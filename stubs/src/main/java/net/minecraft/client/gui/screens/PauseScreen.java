// Stand-in for Minecraft's pause screen, with the part of Forge's mod list that the mod uses: a config button for each
// mod that registered a config screen factory.
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;
import net.minecraftforge.client.ConfigScreenHandler.ConfigScreenFactory;
import net.minecraftforge.fml.ModLoadingContext;

public class PauseScreen extends Screen {
    public PauseScreen() {
        super(Component.m_237113_("Game Menu"));
    }

    @Override
    protected void m_7856_() {
        int y = f_96544_ / 4;
        m_142416_(Button.m_253074_(Component.m_237113_("Back to Game"), b -> m_7379_()).m_252987_(f_96543_ / 2 - 100, y, 200, 20).m_253136_());
        for (ModLoadingContext mod : ModLoadingContext.MODS) {
            ConfigScreenFactory factory = mod.getExtensionPoint(ConfigScreenFactory.class);
            if (factory == null) continue;
            y += 24;
            m_142416_(Button.m_253074_(Component.m_237113_(mod.displayName + " Config"),
                    b -> f_96541_.m_91152_(factory.screenFunction().apply(f_96541_, this))).m_252987_(f_96543_ / 2 - 100, y, 200, 20).m_253136_());
        }
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        m_280273_(g);
        g.m_280653_(f_96547_, f_96539_, f_96543_ / 2, 40, 0xFFFFFFFF);
        super.m_88315_(g, mouseX, mouseY, partialTick);
    }
}
