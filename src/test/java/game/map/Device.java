/*
 * Brings up MicroEmulator's default device with no window so tests can make images, fonts and
 * screens off-screen. setUp is synchronized and guarded by ready, so each test class can call it
 * from its @Before and only the first call does the work. It builds an emulator context, passes it
 * to Common with the default device description, registers a new Game as the current MIDlet, and
 * then sets up Ui's glyphs.
 */
package game.map;

import java.io.InputStream;
import java.util.ArrayList;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

import unnamed.Ui;

/** Sets up MicroEmulator's default device without a window, as org.microemu.app.Headless does. */
public final class Device {
    private static boolean ready;

    public static synchronized void setUp() {
        if (ready) return;
        EmulatorContext context = new EmulatorContext() {
            private final DisplayComponent displayComponent = new NoUiDisplayComponent();
            private final InputMethod inputMethod = new J2SEInputMethod();
            private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
            private final FontManager fontManager = new J2SEFontManager();
            public DisplayComponent getDisplayComponent() { return displayComponent; }
            public InputMethod getDeviceInputMethod() { return inputMethod; }
            public DeviceDisplay getDeviceDisplay() { return deviceDisplay; }
            public FontManager getDeviceFontManager() { return fontManager; }
            // Resources are looked up on this class's classpath, and platformRequest turns down
            // every request by returning false.
            public InputStream getResourceAsStream(String name) { return Device.class.getResourceAsStream(name); }
            public boolean platformRequest(String url) { return false; }
        };
        new Common(context).initParams(new ArrayList<String>(),
                new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
        // images load through the current MIDlet's class
        Game.instance = new Game();
        MIDletBridge.setCurrentMIDlet(Game.instance);
        Ui.initGlyphs();
        // ready is set only after every step has returned, so a setUp that throws leaves it false
        // and the next call starts again.
        ready = true;
    }
}
