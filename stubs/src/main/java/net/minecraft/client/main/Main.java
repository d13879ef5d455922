// The stand-in game client program (Minecraft's net.minecraft.client.main.Main):
//   --username NAME [--server HOST:PORT] --mic FILE.wav [--mic FILE.wav ...] [--sounds DIR] [--gameDir DIR]
// It sets up the stand-in sound devices, loads the mods as Forge does, creates Minecraft, connects to the server, and
// runs the game in an AWT window (GUI scale 2): mouse and keys go to the game thread, held keys to InputConstants.
package net.minecraft.client.main;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.platform.Window;

import host.SoundDevices;

import java.awt.Canvas;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraftforge.fml.ModLoader;
import net.minecraftforge.fml.loading.FMLPaths;

public class Main {
    public static void main(String[] args) throws Exception {
        Map<String, List<String>> options = new HashMap<>();
        for (int i = 0; i + 1 < args.length; i += 2) options.computeIfAbsent(args[i], k -> new ArrayList<>()).add(args[i + 1]);
        String name = options.getOrDefault("--username", List.of("Player")).get(0);
        FMLPaths.gameDir = Path.of(options.getOrDefault("--gameDir", List.of("run/" + name)).get(0));
        SoundDevices.configure(options.getOrDefault("--mic", List.of()).stream().map(Path::of).toList(),
                Path.of(options.getOrDefault("--sounds", List.of(FMLPaths.gameDir.resolve("sounds").toString())).get(0)));
        ModLoader.loadMods();
        Minecraft mc = new Minecraft(name);
        if (options.containsKey("--server")) {
            String[] address = options.get("--server").get(0).split(":");
            mc.connect(address[0], Integer.parseInt(address[1]));
        }

        Canvas canvas = new Canvas() {
            @Override
            public void paint(Graphics g) {
                g.drawImage(mc.frame, 0, 0, null);
            }

            @Override
            public void update(Graphics g) {
                paint(g);
            }
        };
        canvas.setPreferredSize(new Dimension(mc.frame.getWidth(), mc.frame.getHeight()));
        MouseAdapter mouse = new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                mc.execute(() -> mc.mouseClicked(e.getX() / (double) Window.GUI_SCALE, e.getY() / (double) Window.GUI_SCALE));
            }

            @Override
            public void mouseDragged(MouseEvent e) {
                mc.execute(() -> mc.mouseDragged(e.getX() / (double) Window.GUI_SCALE, e.getY() / (double) Window.GUI_SCALE));
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                mc.execute(() -> mc.mouseReleased(e.getX() / (double) Window.GUI_SCALE, e.getY() / (double) Window.GUI_SCALE));
            }
        };
        canvas.addMouseListener(mouse);
        canvas.addMouseMotionListener(mouse);
        canvas.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                int key = glfwKey(e);
                InputConstants.KEYS_DOWN.add(key);
                mc.execute(() -> mc.keyPressed(key));
            }

            @Override
            public void keyReleased(KeyEvent e) {
                // Releases only update the held keys and never reach a screen, unlike Minecraft,
                // which passes them to the screen's keyReleased.
                InputConstants.KEYS_DOWN.remove(glfwKey(e));
            }
        });
        Frame frame = new Frame("Minecraft 1.20.1 (stand-in) - " + name);
        frame.add(canvas);
        frame.pack();
        frame.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                System.exit(0);
            }
        });
        frame.setVisible(true);
        canvas.requestFocus();
        // Each turn ticks once and draws once, so frames come 20 a second, unlike Minecraft, which
        // draws frames apart from its 20 ticks a second.
        while (true) {
            mc.runTick();
            canvas.repaint();
            Thread.sleep(50);
        }
    }

    private static int glfwKey(KeyEvent e) {
        return switch (e.getKeyCode()) {
            case KeyEvent.VK_ESCAPE -> 256;
            case KeyEvent.VK_ENTER -> 257;
            case KeyEvent.VK_TAB -> 258;
            case KeyEvent.VK_BACK_SPACE -> 259;
            default -> e.getKeyCode(); // letters, digits and space share their codes
        };
    }
}
