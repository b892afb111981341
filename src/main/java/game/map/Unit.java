/*
 * Represents a map unit drawn as an animated sprite, with base stats, equipment bonuses and timed
 * visuals layered on top of the inherited sprite drawing. readFrom fills position, size and stats
 * from a fixed binary layout, and loadStats can later replace the bonus fields with sums from the
 * equipment. paint draws the sprite, then an overlay, speech or alert text, a health bar and
 * sparkles, while drawEffects animates a moving dot and a blinking outline at a target unit.
 * update advances animation frames at most once per tickInterval. Timers use the system clock,
 * except the sparkles, which use Game.instance.ticks.
 */
package game.map;

import java.io.UnsupportedEncodingException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.Font;
import unnamed.Handler;
import unnamed.TimedToggle;

public final class Unit extends Sprite {

    public Unit() {
        // The unit owns its equipment and passes itself as owner.
        this.equipment = new Equipment(this, Equipment.defaultSlots, Equipment.defaultCapacity);
        this.onScreen = false;
    }

    public final void playEffect(int steps, long interval)
    {
        // Both arguments are ignored; the image always plays with 6 and 200L.
        image.play(6, 200L);
    }

    public Equipment equipment;
    /**
     * Minimum gap between frame steps in update.
     */
    private static long tickInterval = 100L;
    /**
     * barDuration and barEnd hold the length and end time of the bar started by startBar, in
     * system-clock milliseconds.
     */
    private long barDuration = 0L;
    private long barEnd = 0L;
    /**
     * drawEffects times the dot and the outline from this value.
     */
    public long lastHitTime = 0L;
    private boolean toggle = false;
    public static int tileSize = 32;
    public int healthBonus;
    public int powerBonus;
    public int speedBonus;
    public int defenseBonus;
    public int attackBonus;
    public int magicBonus;
    public int luckBonus;
    public int bonusH;
    public int bonusI;

    /**
     * Each getter adds the matching bonus field to the base value, e.g. attack 10 with attackBonus
     * 3 gives 13.
     */
    public final int getMaxHealth() {
        return health + healthBonus;
    }

    public final int getMaxPower() {
        return maxPower + powerBonus;
    }

    public final int getSpeed() {
        return speed + speedBonus;
    }

    public final int getDefense() {
        return defense + defenseBonus;
    }

    public final int getAttack() {
        return attack + attackBonus;
    }

    public final int getMagic() {
        return magic + magicBonus;
    }

    public final int getLuck() {
        return luck + luckBonus;
    }
    
    public int currentHealth;
    public int maxPower;
    public int power;
    public int magic;
    public int luck;
    public int baseH;
    public int baseI;
    /**
     * The damage of the last hit (MapView.markUnit).
     */
    public int lastDamage;
    public int facing;
    public int mapWidth;
    public int seed;
    public int cooldown;
    
    private byte sparklePhase;
    private byte sparkleShift;
    private long lastSparkleTick;
    
    /**
     * Sparkles are drawn while Game.instance.ticks is below this value.
     */
    public long sparkleEndTime;
    /**
     * Each level moves the sparkle image row down 8 pixels.
     */
    public byte sizeLevel;
    public boolean onScreen;

    public final boolean isInRange(Unit target)
    {
        // Half the size difference measures toward the target's edge rather than its centre.
        // Example: target size 64 and own size 32 give 16, so centres 50 apart on x count as 34.
        int halfSizeDiff = (target.size - size) >> 1;

        int dx = getCenterX() - target.getCenterX();
        // When halfSizeDiff is positive, the offset is pulled toward zero and clamped there, so a
        // gap smaller than halfSizeDiff counts as no gap on that axis.
        if (dx > 0) {
            dx -= halfSizeDiff;
            if (dx < 0) dx = 0;
        }
        else {
            dx += halfSizeDiff;
            if (dx > 0) dx = 0;
        }

        int dy = getCenterY() - target.getCenterY();
        if (dy > 0) {
            dy -= halfSizeDiff;
            if (dy < 0) dy = 0;
        }
        else {
            dy += halfSizeDiff;
            if (dy > 0) dy = 0;
        }

        // Base reach of 36, widened by the item in equipment slot 0.
        int range = 36;
        Structure eq = equipment.getItem(0);
        if (eq != null) {
            int v = eq.rank / 10;
            // With v = rank / 10, rank 25 gives v 2 and a bonus of 4 - 2 + 2 = 4, so range 40.
            int bonus = v*v - v + 2;
            range += bonus;
        }
        // Squared distances avoid a square root; the +1 also admits pairs such as dx 36 and dy 1
        // at range 36.
        return target != null && dx * dx + dy * dy <= range * range + 1;
    }
    
    public final void startBar()
    {
        long now = System.currentTimeMillis();
        // Example: an item in slot 0 with tier 35 takes 3 * 300 off 5000 for 4100; with no item
        // the bar lasts 1400.
        barDuration = 5000;

        Structure i = equipment.getItem(0);
        if (i != null) {
            barDuration -= (i.tier / 10 * 300);
        }
        else {
            barDuration = 1400;
        }
        barEnd = now + barDuration;
    }

    final boolean isBarVisible()
    {
        // Once the current time reaches barEnd the bar counts as ended without any reset.
        if (System.currentTimeMillis() < barEnd) {
            return true;
        }
        return false;
    }

    final void clearBar()
    {
        if (isBarVisible()) {
            // Setting barEnd to 0 ends the bar at once.
            barEnd = 0;
        }
    }

    /**
     * Only g, y and canAttack are used; the bar always sits at x 2 and is 26 px tall inside a 1 px
     * frame.
     */
    public final void drawTimerBar(Graphics g, int i, int y, int j, int k, boolean canAttack)
    {
        // f and w are the inner height and width; the clip covers the 1 pixel frame too, 8 by 28.
        int f = 26;
        int w = 6;
        int x = 2;
        int hh = f + 2; // 28
        g.setClip(x, y, w + 2, hh);

        if (canAttack) {
            g.setColor(0, 255, 0);
        }
        else {
            g.setColor(255, 192, 0);
        }

        // The whole bar is filled first in the state colour.
        g.fillRect(x + 1, y + 1, w, f);
        if (isBarVisible()) {
            long now = System.currentTimeMillis();
            long left = barEnd - now;
            // The remaining share is blacked out from the top: with 2050 of 4100 ms left, h is
            // 2050 * 26 / 4100 = 13 pixels.
            int h = (int)( left * f / barDuration );
            g.setColor(0,0,0);
            g.fillRect(x + 1, y + 1, w, h);
            // The colour set here or in the else branch only affects the frame drawn below.
            g.setColor(32, 64, 0);
        }
        else {
            g.setColor(0, 80, 0);
        }
        g.drawRect(x, y, w + 1, f + 1);
    }

    /**
     * Id of the unit drawEffects aims at; 0 means none.
     */
    public int targetId = 0;
    
    /**
     * While active, paint draws the health bar and lifts the overlay clear of it.
     */
    public TimedToggle healthBarTimer = new TimedToggle(false);
    public final void alert(String text, long duration) {
        alertText = wrapText(text);
        // duration is ignored; alerts always expire 4000 ms from now.
        alertExpiry = System.currentTimeMillis() + 4000;
    }

    public final void say(String text, long duration) {
        speechText = wrapText(text);
        // duration is ignored here too; speech stays for 8500 ms.
        speechExpiry = System.currentTimeMillis() + 8500;
    }
    
    /**
     * Optional image drawn above the unit while its timer is active.
     */
    private Handler overlay;
    public final void setOverlay(Handler handler) {
    	this.overlay = handler;
    }

    public final void paint(Graphics graphics, Viewport viewport)
    {
        super.paint(graphics, viewport);

        // draw an image above the unit's head
        if (overlay != null && overlay.timer.isActive()) {
	        // World to screen: subtract the viewport origin and add its on-screen offset.
	        int startX = viewport.offsetX + x - viewport.x;
	        int startY = viewport.offsetY + y - viewport.y;
	        int cx = startX;
	        int cy = startY;
	        int sizeX = overlay.getWidth();
	        int sizeY = overlay.getHeight();
	        // Centres the overlay on the unit and lifts it by its height plus 2 pixels above the
	        // unit's top.
	        cx += size / 2 - sizeX / 2;
	        sizeY += 2;
	        cy -= sizeY;
	        if (healthBarTimer.isActive() || Settings.debugView) {
	        	cy -= 4; // move it a little bit up if the healthbar is also drawn
	        }
	        overlay.draw(graphics, cx, cy);
        }

        long now = System.currentTimeMillis();
        // Speech takes priority over an alert; the sender name is drawn only for ids below 100000.
        if (now < speechExpiry && speechText != null) {
            if (id < 100000) {
                drawSpeech(graphics, viewport, speechText, true);
            }
            else {
                drawSpeech(graphics, viewport, speechText, false);
            }
        }
        else if (now < alertExpiry && alertText != null) {
            drawSpeech(graphics, viewport, alertText, false);
        }

        // The health bar hides while the image animates unless debug view forces it.
        if ((healthBarTimer.isActive() && !image.isAnimating()) || Settings.debugView) {
            // Example: size 32 gives a 24 pixel bar inset 4 pixels and sitting 4 above the top; at
            // 30 of 60 health, 12 pixels are red.
            int w = size - 8;
            int cx = viewport.offsetX + x - viewport.x + 4;
            int cy = viewport.offsetY + y - viewport.y - 4;
            graphics.setClip(cx, cy, w, 2);
            // The black background only shows when current health is below the maximum.
            if ( currentHealth < getMaxHealth() ) { 
	            graphics.setColor(0, 0, 0);
            	graphics.fillRect(cx, cy, w, 2);
            }
            graphics.setColor(255, 0, 0);
            graphics.fillRect(cx, cy, w * currentHealth / getMaxHealth(), 2);
        }

        // animated sparkles around the unit
        if (sparkleEndTime > Game.instance.ticks) {
            int vl = 3;
            // h is the sheet row of the 3 by 3 sparkle and vu, 3 pixels lower, that of the 5 by 5
            // one; each draw clips a small cell and shifts the image up so that row, at column 0,
            // shows through.
            int h = 16 + (sizeLevel << 3);
            int vu = h + vl;
            int j1 = 4;
            int k1 = -2;
            int kx = viewport.offsetX + x - viewport.x + j1;
            int ky = viewport.offsetY + y - viewport.y + k1;
            int sl = size;
            int wl = size - 1;
            if (wl > 1) {
                int kf = 2;
                // Example: size 32, phase 0 and shift 0 give xl = 16 - 15 + 0 - 2 = -1 and yl = 7
                // + 0 - 0 + 2 = 9.
                int xl = (sl >> 1) - ((wl >> 1 ) - sparklePhase) + sparkleShift - kf;
                int yl = (wl >> 2 ) + (sparklePhase << 1) - sparkleShift + kf;
                // sparklePhase only takes the values 0, 1 and 2. Values 0 and 2 draw four sparkles
                // and 1 draws two.
                if (sparklePhase % 2 == 0) {
                    int xh = sl - xl - 4;
                    int yh = sl - 4;
                    graphics.setClip(kx + xl, ky + yl, 3, 3);
                    graphics.drawImage(SpriteFactory.image, kx + xl, ky + yl - h, Graphics.TOP | Graphics.LEFT);
                    graphics.setClip(kx + xl - 2, ky + yl + 8, 3, 3);
                    graphics.drawImage(SpriteFactory.image, kx + xl - 2, ky + yl + 8 - h, Graphics.TOP | Graphics.LEFT);
                    graphics.setClip(kx + xh, ky + yh, 5, 5);
                    graphics.drawImage(SpriteFactory.image, kx + xh, ky + yh - vu, Graphics.TOP | Graphics.LEFT);
                    graphics.setClip(kx + xh - 6, ky + yh - 5, 3, 3);
                    graphics.drawImage(SpriteFactory.image, kx + xh - 6, ky + yh - 5 - h, Graphics.TOP | Graphics.LEFT);
                }
                else {
                    graphics.setClip(kx + xl - 3, ky + yl + 1, 5, 5);
                    graphics.drawImage(SpriteFactory.image, kx + xl - 3, ky + yl + 1 - vu, Graphics.TOP | Graphics.LEFT);
                    graphics.setClip(kx + xl + 3, ky + yl - 4, 3, 3);
                    graphics.drawImage(SpriteFactory.image, kx + xl + 3, ky + yl - 4 - h, Graphics.TOP | Graphics.LEFT);
                }
            }
            // sparklePhase steps every 160 ticks. Each full cycle of three moves sparkleShift by one,
            // modulo size - 1.
            if (Game.instance.ticks - lastSparkleTick > 160L) {
                lastSparkleTick = Game.instance.ticks;
                sparklePhase++;
                if (sparklePhase == 3) {
                    sparklePhase = 0;
                    sparkleShift = (byte)((sparkleShift + 1) % wl);
                }
            }
        }
    }
    
    private void drawSpeech(Graphics g, Viewport camera,
            String text, boolean drawSender) {
        Font f = Fonts.getFont();
        final char[] cs = text.toCharArray();
        // The first pass measures the widest line in characters: a line ends when the per-line
        // counter reaches max, 17, or at a newline, which is not counted.
        int w = 0;
        int h = 0;
        int max = 17;
        for (int p = 0; p < cs.length; p++) {
            h++;
            if (p > 0 && 
                (h == max || cs[p] == '\n')) {
                if (cs[p] == '\n') h--; // don't include newlines
                if (h > w) { w = h; }
                h = 0;
            }
        }
        // With no break found, the text is one line; if the sender name plus its colon is longer,
        // that sets the width.
        if (w == 0) {
            if(drawSender) {
                if((name.length() + 1) > cs.length) {
                    w = name.length() + 1;
                }
                else {
                    w = cs.length;
                }
            }
            else {
                w = cs.length;
            }
        }
        if (h > w) { w = h; } // the last line

        // center of the unit on screen
        int half = size >> 1;
        // cx and cy are the unit centre on screen; speech is skipped when that centre lies outside
        // the viewport.
        int cx = x - camera.x + half + camera.offsetX;
        int cy = y - camera.y + half + camera.offsetY;
        int top = y - (f.height << 1); // draw the speech above the unit

        if (cx < camera.offsetX || cy < camera.offsetY
                || cx > camera.offsetX + camera.width
                || cy > camera.offsetY + camera.height)
            return; // edge of screen
        // top is in world coordinates; 0 or less leaves no room above, so nothing is drawn.
        if (top <= 0)
            return;

        // Center speech
        int sx = w * f.charWidth >> 1;
        // Example: width 10 with 6 pixel characters gives sx 30, so the text spans 60 pixels
        // around cx.
        int left = cx - sx;
        int right = cx + sx;

        // Stay in screen
        if (right > camera.offsetX + camera.width) {
            int ox = right - (camera.offsetX + camera.width); // offset
            // Shifting by the overhang puts the right edge on the viewport edge.
            left -= ox;
        }
        else if (left < camera.offsetX) {
            int ox =  camera.offsetX - left; // offset
            left += ox;
        }

        // Converts top from world to screen coordinates.
        int ty = top - camera.y + camera.offsetY;

        if (drawSender) {
            // The sender line, name plus a colon, sits one font height and 3 pixels above the
            // text.
            int dy = ty - f.height - 3;
            f.drawString(g, name + ":", left, dy);
        }

        int drawX = left;
        int drawY = ty;
        h = 0;
        for (int p = 0; p < cs.length; p++) {
            h++;
            // The second pass breaks before a character when the counter reaches max or the
            // previous character was a newline.
            if (p > 0 
             && (h == max || cs[p - 1] == '\n')) {
                drawY += f.height;
                drawX = left; // new line
                h = 0;
            }
            f.drawChar(g, cs[p], drawX, drawY);
            drawX += f.charWidth;
        }
    }
    
    private static String wrapText(String s) {
        // Rewrites the characters in place, turning at most one space per overlong line into a
        // newline, so the length never changes.
        char[] cs = s.toCharArray();
        int w = 0;
        int e = -1;
        for (int p = 0; p < cs.length; p++) {
            w++;
            if (cs[p] == ' ') {
                // e remembers the line position just after the latest space.
                e = w;
            }
            // At column 16 or a newline, the break is left as is when it already falls on a space
            // or newline, at the end, before a space, or when the line had no space; otherwise the
            // last space becomes a newline.
            if (w == 16 || cs[p] == '\n') {
                if (cs[p]     == ' '
                 || cs[p]     == '\n'
                 || cs.length <= p + 1
                 || cs[p + 1] == ' '
                 || cs[p + 1] == '\n' 
                 || e < 0) {
                    w = 0;
                }
                else {
                    // Example: "aaaa", a space, then 15 "b"s: the space sets e to 5, at p 15 w is
                    // 16, so w becomes 11 and cs[4], the space, turns into a newline; the 11
                    // carried characters stay counted on the new line.
                    w -= e;
                    cs[p - w] = '\n';
                }
                e = -1;
            }
        }
        return new String(cs);
    }
    
    private String alertText;
    private String speechText;
    private long alertExpiry;
    private long speechExpiry;
    
    /**
     * Stat ids 1 to 9 map to healthBonus to bonusI in order.
     */
    public final void loadStats()
    {
        // Overwrites the bonus values that readFrom loaded with sums from the equipment.
        healthBonus = equipment.getBonus(1);
        powerBonus = equipment.getBonus(2);
        speedBonus = equipment.getBonus(3);
        defenseBonus = equipment.getBonus(4);
        attackBonus = equipment.getBonus(5);
        magicBonus = equipment.getBonus(6);
        luckBonus = equipment.getBonus(7);
        bonusH = equipment.getBonus(8);
        bonusI = equipment.getBonus(9);
    }
    
    public final boolean canUse(Structure i) {
        // An item is rejected when either the magic or the luck total, bonuses included, is below
        // its need.
        if (getMagic() < i.needMagic
         || getLuck()  < i.needLuck)
            return false;
        return true;
    }
	
    public final void setImage(Image image)
    {
        // The handler is built from frameWidth and frameHeight, which readFrom sets, and given 8
        // frames.
        this.image = new Handler(image, frameWidth, frameHeight, size << 3, size);
        this.image.setFrameCount(8);
    }

    public final void update(long now)
    { 
		// A call less than tickInterval after timestamp does nothing.
		if(now - timestamp < tickInterval) {
        	return;
		}
		advanceFrame(now);
    }
    
    private void advanceFrame(long now) {
        int minFrame = 4;
        // frame picks the pair of images to cycle: 0 gives 0, 1 gives 2, 2 gives 4, 4 gives 6, any
        // other value gives 4.
        switch (frame) {
        case 0:
            minFrame = 0;
            break;
        case 1:
            minFrame = 2;
            break;
        case 2:
            minFrame = 4;
            break;
        case 4:
            minFrame = 6;
            break;
        }
        int currFrame = image.getFrame();
        // Below the pair, jump to its first image; otherwise toggle alternates first and second.
        // Example: frame 1 starting from image 0 steps 2, 2, 3, 2, 3.
        if (currFrame < minFrame) {
            currFrame = minFrame;
        }
        else if (!toggle) {
            currFrame = minFrame;
            toggle = true;
        }
        else {
            currFrame++;
            toggle = false;
        }
        image.setFrame(currFrame);
        // Calls with now = 0 (from drawEffects) leave timestamp alone, so the throttle in update is
        // unaffected.
        if(now > 0) {
            timestamp = now;
        }
    }
    
    public final void drawEffects(Graphics g, MapView map, boolean prettyShots) {
        int vx0 = map.viewport.x;
        int vy0 = map.viewport.y;
        int vx2 = map.viewport.offsetX;
        int vy2 = map.viewport.offsetY;
        int vw = map.viewport.width;
        int vh = map.viewport.height;
        long now = System.currentTimeMillis();
        // The effects run for 1500 ms after lastHitTime; after that targetId is cleared.
        if (targetId > 0) {
            Unit target = map.findUnit(targetId);
            // v0 is the time left in the 450 ms dot window and v1 in the 1500 ms effect window.
            long v0 = lastHitTime + 450 - now;
            long v1 = lastHitTime + 1500 - now;
            if (v1 <= 0) {
                targetId = 0;
                return;
            }
            if (prettyShots && target != null) {
                if (v0 > 0) {
                    g.setColor(255, 32, 0);
                    int tx = target.x - vx0 + vx2;
                    tx += target.size / 2;
                    int ty = target.y - vy0 + vy2;
                    ty += target.size / 2;
                    int cx = x - vx0 + vx2;
                    cx += size / 2;
                    int cy = y - vy0 + vy2;
                    cy += size / 2;
                    int dx = tx - cx;
                    int dy = ty - cy;
                    g.setClip(vx2, vy2, vw, vh);
                    // The dot sits v0/450 of the way back from target to shooter: at v0 225 and dx
                    // 90 it is 45 pixels short of the target centre.
                    int px = (int)(v0 * dx / 450);
                    int py = (int)(v0 * dy / 450);
                    int x1 = tx - px;
                    int y1 = ty - py;
                    g.fillRect(x1 - 1, y1 - 1, 3, 3);
                    g.setColor(255, 255, 255);
                    g.fillRect(x1, y1, 1, 1);
                }
                // The outline shows while v1 is between 390 and 1100 and v1 / 130 is even, so it
                // toggles every 130 ms.
                if (v1 < 1100 && v1 > 390 && (v1 / 130) % 2 == 0) {
                    g.setColor(255, 0, 0);
                    int tx = target.x - vx0 - 1 + vx2;
                    int ty = target.y - vy0 - 1 + vy2;
                    int ts = target.size + 1;
                    g.setClip(tx, ty, ts + 1, ts + 1);
                    g.drawRect(tx, ty, ts, ts);
                }
            }
            int sx = x - vx0 + vx2;
            int sy = y - vy0 + vy2 + 8;
            if (cooldown > 0) {
                // At cooldown 2 the frame steps once and an 18 by 5 strip of SpriteFactory.image
                // is drawn, from (5, 29) for frames 0 and 4 and from (23, 29) otherwise, before
                // returning.
                if (cooldown == 2) {
                    advanceFrame(0);
                    cooldown--;
                    g.setClip(sx, sy, 18, 5);
                    if(frame == 0|| frame == 4) { // left / right facing
                        g.drawImage(SpriteFactory.image, sx - 5, sy - 29, Graphics.LEFT|Graphics.TOP);
                    }
                    else {
                        g.drawImage(SpriteFactory.image, sx - 23, sy - 29, Graphics.LEFT|Graphics.TOP);
                    }
                    return;
                }
                // Once v0 drops under 400, each call steps the frame and counts cooldown down to
                // 0.
                if (v0 < 400) {
                    advanceFrame(0);
                    cooldown--;
                }
            }
        }
    }
    
    public final void readFrom(byte buf[]) throws UnsupportedEncodingException {
        // The fixed header ends at byte 83, the name length; a buffer shorter than 85 bytes leaves
        // the unit unchanged.
        if (buf == null || buf.length < 85) {
            return;
        }
        int nameLength = buf[83];
        // The length bytes are signed, so values above 127 read as negative and are rejected; this
        // check also ensures the text length byte after the name exists.
        if (nameLength < 0 || 84 + nameLength >= buf.length) {
            return;
        }
        int textLength = buf[84 + nameLength];
        // Example: nameLength 5 puts the name at 84 to 88, the text length at 89 and the text from
        // 90.
        if (textLength < 0 || 84 + nameLength + 1 + textLength > buf.length) {
            return;
        }
        // Multi-byte fields are big-endian, decoded by the SpriteSheet helpers; bytes 0 to 3 and
        // 12 to 18 are not read.
        id = SpriteSheet.readInt(buf[4], buf[5], buf[6], buf[7]);
        groupId = SpriteSheet.readInt(buf[8], buf[9], buf[10], buf[11]);
        frameCount = SpriteSheet.readInt(buf[19], buf[20], buf[21], buf[22]);
        frameWidth = SpriteSheet.readShort(buf[23], buf[24]);
        frameHeight = SpriteSheet.readShort(buf[25], buf[26]);
        // size and facing are single signed bytes.
        size = buf[27];
        x = SpriteSheet.readShort(buf[28], buf[29]);
        y = SpriteSheet.readShort(buf[30], buf[31]);
        facing = buf[32];
        mapWidth = SpriteSheet.readShort(buf[33], buf[34]);
        seed = SpriteSheet.readInt(buf[35], buf[36], buf[37], buf[38]);
        team = SpriteSheet.readInt(buf[39], buf[40], buf[41], buf[42]);
        health = SpriteSheet.readShort(buf[43], buf[44]);
        healthBonus = SpriteSheet.readShort(buf[45], buf[46]);
        currentHealth = SpriteSheet.readShort(buf[47], buf[48]);
        maxPower = SpriteSheet.readShort(buf[49], buf[50]);
        powerBonus = SpriteSheet.readShort(buf[51], buf[52]);
        power = SpriteSheet.readShort(buf[53], buf[54]);
        speed = SpriteSheet.readShort(buf[55], buf[56]);
        speedBonus = SpriteSheet.readShort(buf[57], buf[58]);
        defense = SpriteSheet.readShort(buf[59], buf[60]);
        defenseBonus = SpriteSheet.readShort(buf[61], buf[62]);
        attack = SpriteSheet.readShort(buf[63], buf[64]);
        attackBonus = SpriteSheet.readShort(buf[65], buf[66]);
        magic = SpriteSheet.readShort(buf[67], buf[68]);
        magicBonus = SpriteSheet.readShort(buf[69], buf[70]);
        luck = SpriteSheet.readShort(buf[71], buf[72]);
        luckBonus = SpriteSheet.readShort(buf[73], buf[74]);
        baseH = SpriteSheet.readShort(buf[75], buf[76]);
        bonusH = SpriteSheet.readShort(buf[77], buf[78]);
        baseI = SpriteSheet.readShort(buf[79], buf[80]);
        bonusI = SpriteSheet.readShort(buf[81], buf[82]);
        // A thrown UnsupportedEncodingException propagates, with every field above already set.
        name = new String(
                buf, 84, nameLength, "UTF-8");
        int p = 84 + nameLength;
        // the text that follows the name is decoded but not kept
        new String(
                buf, p + 1, textLength, "UTF-8");
    }
}
