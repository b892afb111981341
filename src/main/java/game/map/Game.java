/*
 * Runs the app's lifecycle and its update loop. On first start it loads the world from bundled
 * resources and builds the map screen. Each start then shows that screen and launches a thread
 * that, about every 50 ms, stamps ticks with the current time, updates every unit with it and
 * requests a repaint. Pause and destroy only clear running, which the loop checks once per pass.
 */
package game.map;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.Ui;

/**
 * The game's MIDlet: loads the world, shows the map screen and runs the game loop, about 20 times
 * a second.
 */
public final class Game extends MIDlet implements Runnable {

    /**
     * Set on first start, before the world loads.
     */
    public static Game instance;

    /**
     * The game clock: the time of the last loop step, in ms.
     */
    public long ticks;

    private World world;
    private MapScreen screen;
    private boolean running;

    /**
     * Reads the bundled units, world and ground tiles.
     */
    public static World loadWorld() throws IOException {
        World world = new World();
        world.readUnits(Game.class.getResourceAsStream("/units.bin"));
        world.read(Game.class.getResourceAsStream("/world.txt"));
        world.tileSheet = new SpriteSheet(0, Image.createImage("/tiles.png"));
        return world;
    }

    protected void startApp() throws MIDletStateChangeException {
        // World and screen are built only once, so a resume after pauseApp reuses them.
        if (screen == null) {
            instance = this;
            Ui.initGlyphs();
            try {
                world = loadWorld();
            } catch (IOException e) {
                // A load failure becomes a state-change exception carrying the IO message.
                throw new MIDletStateChangeException(e.getMessage());
            }
            screen = new MapScreen(world);
        }
        Display.getDisplay(this).setCurrent(screen);
        running = true;
        new Thread(this).start();
    }

    protected void pauseApp() {
        running = false;
    }

    protected void destroyApp(boolean unconditional) {
        running = false;
    }

    public void run() {
        while (running) {
            // Locks the screen, whose paint and keyPressed are synchronized on the same object, so
            // units never change in the middle of a paint or a key.
            synchronized (screen) {
                ticks = System.currentTimeMillis();
                Vector units = world.getUnits();
                for (int i = 0; i < units.size(); i++)
                    ((Unit)units.elementAt(i)).update(ticks);
            }
            // Called outside the lock, so the paint it asks for can take the lock once the updates
            // are done.
            screen.repaint();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                running = false;
            }
        }
    }
}
