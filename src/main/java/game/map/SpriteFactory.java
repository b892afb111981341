package game.map;

import java.io.IOException;

import javax.microedition.lcdui.Image;

import unnamed.Handler;

/**
 * The shared sheet /sprites.png. Its top row holds the overlay strips, 4 frames of 16 px each,
 * one strip per type from type 1 on.
 */
public final class SpriteFactory {
    public static Image image;

    static {
        try {
            image = Image.createImage("/sprites.png");
        } catch (IOException e) {
            // With no sheet the image stays null, and Handler then draws nothing.
            image = null;
        }
    }

    public static Handler create(int type) {
        // Each type's strip is 64 px wide, 4 frames of 16: type 1 starts at x 0, type 3 at 128.
        Handler h = new Handler(image, (type - 1) * 64, 0, 64, 16);
        h.setFrameCount(4);
        return h;
    }
}
