/*
 * Draws a recording indicator only while VoiceNoteClient reports a hold. It shows a 160 by 28 box
 * centred on sw, a red dot that blinks once per second, the time elapsed since
 * holdRecordStartTime, and twenty bars scaled from VoiceNoteManager's live amplitudes.
 */
package io.oblavio.voicenote;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/**
 * VoiceNoteHUDOverlay — 녹음 중 화면 상단 HUD 오버레이
 * <p>
 * 녹음 중일 때 화면 상단 중앙에 사각형 배경, 깜빡이는 빨간 점, 경과 시간과 실시간 파형을 렌더링합니다.
 */
public class VoiceNoteHUDOverlay {

    public static void render(GuiGraphics guiGraphics) {

        if (!VoiceNoteClient.isHoldingRecord) return;

        Minecraft mc = Minecraft.m_91087_();
        Font font    = mc.f_91062_;
        int sw = mc.m_91268_().m_85445_();

        int bw = 160, bh = 28;
        int bx = (sw - bw) / 2, by = 12;

        // 배경
        guiGraphics.m_280509_(bx, by, bx + bw, by + bh, 0xCC12121A);

        // 테두리
        guiGraphics.m_280509_(bx, by, bx + bw, by + 1, 0xFF8A2BE2);
        guiGraphics.m_280509_(bx, by + bh - 1, bx + bw, by + bh, 0xFF8A2BE2);
        guiGraphics.m_280509_(bx, by + 1, bx + 1, by + bh - 1, 0xFF8A2BE2);
        guiGraphics.m_280509_(bx + bw - 1, by + 1, bx + bw, by + bh - 1, 0xFF8A2BE2);

        // 빨간 점
        boolean blink = System.currentTimeMillis() % 1000 < 500;
        // blink is true for the first 500 ms of every second, so the dot shows half of the time.
        if (blink) {
            guiGraphics.m_280509_(bx + 8, by + 11, bx + 14, by + 17, 0xFFFF3333);
        }

        long   elapsed = System.currentTimeMillis() - VoiceNoteClient.holdRecordStartTime;
        int    totalSecs = (int) (elapsed / 1000);
        // For example, 75300 ms gives 75 seconds, shown as 1:15; the minutes are never capped at
        // 59.
        String time    = String.format("%d:%02d", totalSecs / 60, totalSecs % 60);
        guiGraphics.m_280430_(font, Component.m_237113_(time), bx + 18, by + 10, 0xFFE0E0FF);

        // 리얼타임 파형
        float[] amps = VoiceNoteManager.getLiveAmplitudes();
        // amps needs at least 20 entries; bars are 3 wide at a 5-pixel step, so bar 19 ends at bx
        // + 148, inside the box.
        for (int i = 0; i < 20; i++) {
            int h = (int) ((amps[i] / 500.0) * 16); // scaling roughly
            // An amplitude of 250 gives 8 pixels. The clamp keeps h between 3 and 16, but because
            // h / 2 rounds down, a height of 3 draws only 2 pixels.
            h = Math.max(3, Math.min(16, h));
            int midY = by + 14;
            int yTop = midY - h / 2;
            int yBot = midY + h / 2;
            int xLeft = bx + 50 + i * 5;
            int xRight = xLeft + 3;
            guiGraphics.m_280509_(xLeft, yTop, xRight, yBot, 0xFFFF3333);
        }
    }
}
