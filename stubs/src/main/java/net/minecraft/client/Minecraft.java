// Stand-in for Minecraft's client (net.minecraft.client.Minecraft): the game state that the mod reads, the game thread
// with its task queue and tick, one frame drawn into an image, and the input that the window (or a test) hands to it.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.Connection;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkRegistry;

public class Minecraft {
    private static Minecraft instance;
    public final Font f_91062_ = new Font(); // font
    public final Gui f_91065_; // gui
    public final LocalPlayer f_91074_; // player
    public Screen f_91080_; // screen
    public Connection connection; // to the server; null while playing alone
    private final Window window = new Window(480, 270);
    public final BufferedImage frame = new BufferedImage(480 * Window.GUI_SCALE, 270 * Window.GUI_SCALE, BufferedImage.TYPE_INT_RGB);
    private final Thread gameThread = Thread.currentThread();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private double mouseX, mouseY;

    public Minecraft(String playerName) {
        instance = this;
        f_91065_ = new Gui(this);
        f_91074_ = new LocalPlayer(this, playerName);
    }

    public static Minecraft m_91087_() { // getInstance
        return instance;
    }

    public Window m_91268_() { // getWindow
        return window;
    }

    public void m_91152_(Screen screen) { // setScreen
        // Minecraft's setScreen also calls removed() on the old screen and can open another screen
        // for null; this stub only swaps the field.
        f_91080_ = screen;
        if (screen != null) screen.m_6575_(this, window.m_85445_(), window.m_85446_());
    }

    public void execute(Runnable task) {
        if (Thread.currentThread() == gameThread) task.run();
        else tasks.add(task);
    }

    public void m_91398_() { // tick
        f_91065_.tick();
        if (f_91080_ != null) f_91080_.m_86600_();
    }

    public void connect(String host, int port) throws IOException {
        connection = Connection.connect(host, port, f_91074_.m_7755_().getString());
        connection.listen((channel, data) -> NetworkRegistry.receive(channel, data, NetworkDirection.PLAY_TO_CLIENT, null, this::execute), () -> {});
    }

    /** One turn of the game loop: the queued tasks, the tick, then a frame. */
    public void runTick() {
        for (Runnable task; (task = tasks.poll()) != null; ) task.run();
        m_91398_();
        Graphics2D g = frame.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.scale(Window.GUI_SCALE, Window.GUI_SCALE);
        g.setColor(new Color(0x5A7D9A));
        g.fillRect(0, 0, window.m_85445_(), window.m_85446_());
        GuiGraphics graphics = new GuiGraphics(g);
        f_91065_.render(graphics);
        if (f_91080_ != null) f_91080_.m_88315_(graphics, (int) mouseX, (int) mouseY, 0);
        g.dispose();
    }

    /** Runs the game loop on this thread, 20 ticks a second, for the given time. */
    public void runFor(long millis) throws InterruptedException {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(50)) runTick();
    }

    // Input, in GUI coordinates and GLFW key codes, on the game thread
    public void keyPressed(int key) {
        if (f_91080_ != null) f_91080_.m_7933_(key, 0, 0);
        else if (key == 84) m_91152_(new ChatScreen("")); // T
        else if (key == 256) m_91152_(new PauseScreen()); // Esc
    }

    public void mouseClicked(double x, double y) {
        mouseX = x;
        mouseY = y;
        if (f_91080_ != null) f_91080_.m_6375_(x, y, 0);
    }

    public void mouseDragged(double x, double y) {
        if (f_91080_ != null) f_91080_.m_7979_(x, y, 0, x - mouseX, y - mouseY);
        mouseX = x;
        mouseY = y;
    }

    public void mouseReleased(double x, double y) {
        if (f_91080_ != null) f_91080_.m_6348_(x, y, 0);
    }
}
