package game.map;

import unnamed.Font;

/**
 * The shared font: small monospaced white text, for the toolkit's dark widgets.
 */
public final class Fonts {
    private static Font font;

    public static Font getFont() {
        // Created on the first call; every later call returns the same instance.
        if (font == null)
            font = new Font(javax.microedition.lcdui.Font.getFont(javax.microedition.lcdui.Font.FACE_MONOSPACE,
                    javax.microedition.lcdui.Font.STYLE_PLAIN, javax.microedition.lcdui.Font.SIZE_SMALL), 0xFFFFFF);
        return font;
    }
}
