/*
 * Holds a map entity's position, size, stats and animation state, and draws its Handler image into
 * the viewport. x and y are world pixels; paint and drawTileBounds turn them into screen
 * coordinates by subtracting the viewport's x and y and adding its offsets. setImage must run
 * before setFrame or paint, which use image directly, while drawAt skips drawing when there is no
 * image.
 */
package game.map;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.Handler;

public class Sprite {

  public int id;
  public int groupId;
  public int frameCount;
  public int frameWidth;
  public int frameHeight;
  
  public int size;
  public int x;
  public int y;
  public String name;
  public String label;
  public int maxHealth;
  public int health;
  public int attack;
  public int defense;
  public int speed;
  public int range;
  public int cost;
  public int level;
  public int experience;
  public int team;  
  
  public int frame;
  public long timestamp;
  
  public Handler image;
  
  public final int getCenterX() {
    return x + size / 2;
  }
  public final int getCenterY() {
    return y + size / 2;
  }
  
  public void setImage(Image img) {
    image = new Handler(
      img, frameWidth, frameHeight, size, size);
  }
  
  /**
   * Directions 0, 1, 2 and 4 select start frames 0, 2, 4 and 6; any other value falls back to
   * frame 4. The field frame keeps the direction, not the frame index.
   */
  public final void setFrame(int direction) {
    int start;
    this.frame = direction;
    switch (direction) {
      case 0:
        start = 0;
      break;
      case 1:
        start = 2;
      break;
      case 2:
        start = 4;
      break;
      case 4:
        start = 6;
      break;
      default:
        start = 4;
      break;
    }
    image.setFrame(start);
  }

  public final void drawAt(Graphics g, int x, int y) {
    if (image != null) {
      image.draw(g, x, y);
    }
  }

  public final void drawTileBounds(Graphics g, Viewport v, int mapSizeX, int mapSizeY, boolean align) {
    
    g.setColor(192, 0, 0);
    
    int mid = World.tileRadius, plus = World.tileMargin;
    // Tiles are 24 pixels, so x = 50 gives column 2.
    int sx = x / 24, sy = y / 24;
    int l = sx - mid, m = sx + mid;
    int j = sy - mid, k = sy + mid;
    
    // A window that crosses an edge is shifted, not shrunk: with sx = 1 and mid = 3, l = -2 and m
    // = 4 become l = 0 and m = 6, still seven tiles. A tile within plus tiles of an edge instead
    // stretches the window to that edge.
    if (l < 0) {
      m -= l; l = 0;
    } else if (sx < plus) {
      l = 0;
    }

    if (m >= mapSizeX) {
      l -= m - mapSizeX + 1;
      m = mapSizeX - 1;
      // Clamping again stops a map narrower than the window from giving a negative start.
      if (l < 0) l = 0;
    } else if (mapSizeX - 1 - sx < plus) {
      m = mapSizeX - 1;
    }
    if (j < 0) {
      k -= j; j = 0;
    } else if (sy < plus) {
      j = 0;
    }
    if (k >= mapSizeY) {
      j -= k - mapSizeY + 1;
      k = mapSizeY - 1;
      if (j < 0) j = 0;
    } else if (mapSizeY - 1 - sy < plus) {
      k = mapSizeY - 1;
    }
    
    int width = (m - l + 1) * 24;
    int height = (k - j + 1) * 24;
    int px = l * 24 - v.x;
    int py = j * 24 - v.y;
    g.setClip(px + v.offsetX, py + v.offsetY, width, height);
    g.drawRect(px + v.offsetX, py + v.offsetY, width - 1, height - 1);
  }
  
  /**
   * left and top are the position relative to the viewport, visibleWidth and visibleHeight the
   * visible width and height, and startX and startY where the visible part starts. For example,
   * left = -10 with size 24 gives visibleWidth 14 and startX 0. A sprite fully outside on either
   * axis is not drawn.
   */
  public void paint(Graphics g, Viewport v) {
    // draw only the part of the sprite that lies inside the view port
    int left = x - v.x, top = y - v.y;
    int right = left + size, bottom = top + size;
    int visibleHeight = size, visibleWidth = size, startX, startY;
    
    if (left < 0) {
      if (right < 0) return;
      visibleWidth -= -left;
      startX = 0;
    } else if (right >= v.width) {
      if (left >= v.width) return;
      visibleWidth -= right - v.width;
      startX = left;
    } else {
      startX = left;
    }
    if (top < 0) {
      if (bottom < 0) return;
      visibleHeight -= -top;
      startY = 0;
    } else if (bottom >= v.height) {
      if (top >= v.height) return;
      visibleHeight -= bottom - v.height;
      startY = top;
    } else {
      startY = top;
    }
    // drawRegion gets both the unclipped screen position and the start of the visible part, so it
    // can work out which source pixels to copy.
    image.drawRegion(g, left + v.offsetX, top + v.offsetY, startX + v.offsetX, startY + v.offsetY,
        visibleWidth, visibleHeight);
  }
  
}
