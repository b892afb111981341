package game.map;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import unnamed.Handler;
import unnamed.Ui;

/**
 * Keeps a viewport over the world that follows the focus unit. Draws ground, effects, structures
 * and units, and holds the single current target used by the targeting methods.
 */
public final class MapView implements IntListener {

	private World world;
	private Unit focus;
	private Unit target = null;

	Viewport viewport = new Viewport();

	private int lastFocusX;
	private int lastFocusY;
	private int zoneX;
	private int zoneY;
	private int halfTile; // half size of a map unit (player / npc)
	private int halfWidth;
	private int halfHeight;

	private Vector effects = new Vector();

	public final int getOffsetX() {
		return viewport.offsetX;
	}

	public final int getOffsetY() {
		return viewport.offsetY;
	}

	public final Unit findUnit(int id) {
		return world.getUnit(id);
	}

	public MapView(World world, Unit focus, int tx, int ty, int width, int height) {
      this.world = world; 
		world.setMapView(this);
		
		this.focus = focus;
		this.halfTile = focus.size / 2;

		viewport.offsetY = 20;
		viewport.offsetX = 0;

		viewport.width = width;
		// When the screen is wider than the world, the world is centred. For example, width 240
		// over a 200-wide world adds 20 to offsetX and shrinks the viewport to 200, so the later
		// clamps never see a negative range.
		if (viewport.width > world.getWidth()) {
			viewport.offsetX += (viewport.width - world.getWidth()) / 2;
			viewport.width = world.getWidth();
		}
		viewport.height = height;
		if (viewport.height > world.getHeight()) {
			viewport.offsetY += (viewport.height - world.getHeight()) / 2;
			viewport.height = world.getHeight();
		}
		
		halfWidth = viewport.width / 2;
		halfHeight = viewport.height / 2;

		lastFocusX = focus.x;
		lastFocusY = focus.y;
		
		// The dead zone is a third of the viewport, split across both sides of the centre.
		// Multiplying before dividing keeps precision: for width 240, 240*33/100 = 79, then /2 =
		// 39.
		zoneX = viewport.width * 33 / 100 / 2;
		zoneY = viewport.height * 33 / 100 / 2;
		
		int targetX = focus.x + halfTile;
		int targetY = focus.y + halfTile;
		viewport.x = targetX - viewport.width / 2;
		viewport.y = targetY - viewport.height / 2;

		// adapt screen if it leaves the map bounds
		if (viewport.x + viewport.width > this.world.getWidth()) {
			viewport.x -= viewport.x + viewport.width - this.world.getWidth();
		}
		// This runs after the right-edge clamp, so x ends at 0 or above; the viewport is never
		// wider than the world, so the two clamps can't conflict.
		if (viewport.x < 0) {
			viewport.x = 0;
		}
		if (viewport.y + viewport.height > this.world.getHeight()) {
			viewport.y -= viewport.y + viewport.height - this.world.getHeight();
		}
		if (viewport.y < 0) {
			viewport.y = 0;
		}
	}

	public final void render(Graphics g, boolean player) {

		int targetXY ;

		// Move the view port

		if (lastFocusX != focus.x) {

			// The camera only scrolls on an axis where the focus moved. It keeps the focus centre
			// within halfWidth ± zoneX of viewport.x. With halfWidth 120 and zoneX 39 the band is
			// 81..159, and a centre at 170 moves x so that the centre sits at 159.
			lastFocusX = focus.x;
			targetXY = lastFocusX + halfTile;

			if (targetXY - viewport.x < halfWidth - zoneX) {
				viewport.x = targetXY - halfWidth + zoneX;
				if (viewport.x < 0) {
					viewport.x = 0;
				}
			} else if (targetXY - viewport.x > halfWidth + zoneX) {
				viewport.x = targetXY - halfWidth - zoneX;
				// Moving left can only go below 0 and moving right only past the far edge, so each
				// branch clamps one side.
				if (viewport.x > world.getWidth() - viewport.width) {
					viewport.x = world.getWidth() - viewport.width;
				}
			}
		}

		if (lastFocusY != focus.y) {

			lastFocusY = focus.y;
			targetXY = lastFocusY + halfTile;

			if (targetXY - viewport.y < halfHeight - zoneY) {
				viewport.y = targetXY - halfHeight + zoneY;
				if (viewport.y < 0) {
					viewport.y = 0;
				}
			} else if (targetXY - viewport.y > halfHeight + zoneY) {
				viewport.y = targetXY - halfHeight - zoneY;
				if (viewport.y > world.getHeight() - viewport.height) {
					viewport.y = world.getHeight() - viewport.height;
				}
			}
		}

		// draw ground
		world.drawGround(g, viewport.x, viewport.y, viewport.offsetX, viewport.offsetY, viewport.width, viewport.height);

		// draw moving effetcs
		long delay, now = System.currentTimeMillis();
		// Effects expire 15000 ms after startTime. The i-- undoes the removal shift, so the
		// element that moves into slot i is not skipped.
		for (int i = 0; i < effects.size(); i++) {
			Effect effect = (Effect)effects.elementAt(i);
			delay = now - effect.startTime;
			if (delay > 15000) {
				effects.removeElementAt(i--);
			} else {
				effect.draw(g);
			}
		}

		// tile bounds are never drawn
		boolean showBounds = false;

		// draw structures
		Unit u;
		Structure structure;
		Enumeration e;
		
		e = world.getStructures().elements();
		while (e.hasMoreElements()) {

			structure = (Structure)e.nextElement();
			if (isVisible(structure, 0)) {
				structure.paint(g, viewport);
				if (showBounds) {
					structure.drawTileBounds(g, viewport, world.getColumns(), world.getRows(), false);
				}
			}
		}

		// draw units
		e = world.getUnits().elements();
		while (e.hasMoreElements()) {

			// The focus is skipped here and painted after everything else, so other units never
			// cover it.
			u = (Unit)e.nextElement();
			// the focus is drawn afterwards
			if (u.id != focus.id) {
				drawUnit(g, u, showBounds);
			}
		}
		// draw focus as last
		drawUnit(g, focus, showBounds);		
	}

	/**
	 * onScreen records whether the unit was in view on the previous call, so the name alert fires
	 * once per entry rather than every frame.
	 */
	private void drawUnit(Graphics g, Unit u, boolean showBounds) {

		int tmpX = u.x - viewport.x;
		int tmpY = u.y - viewport.y;

		// check if the unit is beeing focused ?
		if (tmpX + u.size / 2 >= 0 && tmpY >= 6 
				&& tmpX + u.size / 2 < viewport.width 
				&& tmpY + u.size / 2 < viewport.height) {

			if (!u.onScreen) {
				u.onScreen = true;

				// special case : the player doesn't display messages
				if (u.id != focus.id && u.id < 100000) {
					u.alert(u.name, 4000);
				}
			}
		} else {
			u.onScreen = false;
		}

		if (isVisible(u, 0)) {
			u.paint(g, viewport);
			if (showBounds) {
				u.drawTileBounds(g, viewport, world.getColumns(), world.getRows(), false);
			}
		}
		// Effects are drawn whether or not the unit passed the visibility test.
		u.drawEffects(g, this, u.id == focus.id);
	}

	/**
	 * Does nothing without a target. Draws a frame chosen by type (1, 2, 3, otherwise a double
	 * rectangle) around an on-screen target, or a border arrow toward an off-screen one. The clip
	 * set here stays in place after return.
	 */
	public final void drawTargetIndicator(Graphics g, int type, int color) {
		if (target == null) return;

		g.setColor(color);        

		int x, xi, y, yi, 
		u = target.size,
		x0 = target.x - viewport.x + viewport.offsetX,
		y0 = target.y - viewport.y + viewport.offsetY;

		// the target is on screen: draw a frame around it
		if (y0 < viewport.height + viewport.offsetY - 2 && 
				y0 + u > 7 + viewport.offsetY && 
				x0 < viewport.width + viewport.offsetX - 2 && x0 + u > 2 + viewport.offsetX) {

			// The clip is the target box grown by ox at the top-left and oy in size, cut to the
			// viewport so corner strokes stay inside it.
			int ox, oy, sz, szy;
			if (type == 1) {
				ox = 6; oy = 12;
			} else {
				ox = 3; oy = 6;
			}
			xi = x0 - ox;  if (xi < 0) xi = 0;
			yi = y0 - ox;  if (yi < 0) yi = 0;
			sz = u+oy; if (xi + sz > viewport.width + viewport.offsetX) sz = viewport.width + viewport.offsetX - xi; 
			szy = u+oy; if (yi + szy > viewport.height + viewport.offsetY) 
				szy = viewport.height + viewport.offsetY - yi; 

			g.setClip(xi, yi, sz, szy);
			if (type == 1) {

				ox = x0 - 3;  oy = y0 - 3;
				// bold heavy drawing
				g.drawLine(ox, oy, ox + 6 , oy - 3);
				x = x0 + u + 2;
				g.drawLine(x, oy, x - 6, oy - 3);
				g.drawLine(ox, oy, ox - 3, oy + 6);
				x = x0 + u + 2;
				g.drawLine(x, oy, x + 3, oy + 6);

				// bottom

				ox = x0 - 3;  oy = y0 + u + 2;
				// bold heavy drawing
				g.drawLine(ox, oy, ox + 6 , oy + 3);
				x = x0 + u + 2;
				g.drawLine(x, oy, x - 6, oy + 3);
				g.drawLine(ox, oy, ox - 3, oy - 6);
				x = x0 + u + 2;
				g.drawLine(x, oy, x + 3, oy - 6);

				ox = x0 - 3;  oy = y0 - 2;
				// bold heavy drawing
				g.drawLine(ox, oy, ox + 6 , oy - 3);
				x = x0 + u + 2;
				g.drawLine(x, oy, x - 6, oy - 3);
				ox = x0 - 2;  oy = y0 - 3;
				g.drawLine(ox, oy, ox - 3, oy + 6);
				x = x0 + u + 1;
				g.drawLine(x, oy, x + 3, oy + 6);

				// bottom

				ox = x0 - 3;  oy = y0 + u + 1;
				// bold heavy drawing
				g.drawLine(ox, oy, ox + 6 , oy + 3);
				x = x0 + u + 2;
				g.drawLine(x, oy, x - 6, oy + 3);
				ox = x0 - 2;  oy = y0 + u + 2;
				g.drawLine(ox, oy, ox - 3, oy - 6);
				x = x0 + u + 1;
				g.drawLine(x, oy, x + 3, oy - 6);

			} else if (type == 2) {

				xi = x0 + u / 2;
				yi = y0 + u / 2;
				g.drawLine(xi - 6, y0 - 3, xi + 5, y0 - 3);
				g.drawLine(x0 - 3, yi - 6, x0 - 3, yi + 5);
				y = x0 + u + 2;

				g.drawLine(y, yi - 6, y, yi + 5);
				g.drawLine(xi - 6, y0 + u + 2, xi + 5, y0 + u + 2);
				g.drawRect(x0 - 2, y0 - 2, u + 3, u + 3);
			} else if (type == 3) {

				// outter angles
				ox = x0 - 3;  oy = y0 - 3;
				g.drawLine(ox, oy, ox + 6 , oy);
				x = x0 + u - 4;
				g.drawLine(x, oy, x + 6, oy);
				g.drawLine(ox, oy, ox, oy + 6);
				x = x0 + u + 2;
				g.drawLine(x, oy, x, oy + 6);

				ox = x0 - 3;  oy = y0 + u + 2;
				g.drawLine(ox, oy, ox + 6, oy);
				x = x0 + u - 4;
				g.drawLine(x, oy, x + 6 , oy);
				g.drawLine(ox, oy - 6, ox, oy);
				x = x0 + u + 2;
				g.drawLine(x, oy - 6, x, oy);


				// inner angles
				ox = x0 - 2;  oy = y0 - 2;
				g.drawLine(ox, oy, ox + 5 , oy);
				x = x0 + u - 4;
				g.drawLine(x, oy, x + 5, oy);
				g.drawLine(ox, oy, ox, oy + 5);
				x = x0 + u + 1;
				g.drawLine(x, oy, x, oy + 5);

				ox = x0 - 2;  oy = y0 + u + 1;
				g.drawLine(ox, oy, ox + 5, oy);
				x = x0 + u - 4;
				g.drawLine(x, oy, x + 5 , oy);
				g.drawLine(ox, oy - 5, ox, oy);
				x = x0 + u + 1;
				g.drawLine(x, oy - 5, x, oy);
			} else {

				g.drawRect(x0 - 2, y0 - 2, u + 3, u + 3);
				g.drawRect(x0 - 3, y0 - 3, u + 5, u + 5);
			}
		} else {

			// the target is off screen: draw an arrow at the border
			int a = 0;
			// The arrow direction uses the side numbering of findNextTarget: 0 up, 1 right, 2
			// down, 4 left. The vertical check runs second, so a target off a corner gets an up or
			// down arrow. The position is clamped 9 px inside the border, or 18 px below offsetY
			// at the top.
			x = x0 + u / 2;
			y = y0 + u / 2;

			if (viewport.width + viewport.offsetX - x < 9) {
				a = 1;
				x = viewport.width + viewport.offsetX - 9;
			} else if (x < 9 + viewport.offsetX)  {
				a = 4;
				x = 9 + viewport.offsetX;
			}

			if (viewport.height + viewport.offsetY - y < 9) {
				a = 2;
				y = viewport.height + viewport.offsetY - 9;
			} else if (y < 10 + viewport.offsetY + 8) {
				a = 0;
				y = 10 + viewport.offsetY + 8;
			} 

			Ui.drawArrow(g, a, x, y, 5, 0xFFCC00);
		}
	}

	/**
	 * Unknown ids are ignored; an effect is only created for a unit the world returns.
	 */
	public final void addEffect(int unitId) {
		Unit unit = world.getUnit(unitId);
		if (unit != null) {
			effects.addElement(new Effect(this, unit));
		}
	}

	public final void attackUnit(int id) {
		Unit u = world.getUnit(id);
		if (u != null) {
			u.playEffect(6, 200);
			if (u.id != this.focus.id) {
				u.healthBarTimer.activate(true, 1400);
			}
		}
	}

	public final void buffUnit(int id) {
		Unit unit = world.getUnit(id);
		if (unit != null) {
			Handler h = SpriteFactory.create(2); 
			h.play(4, 200);
			h.timer.activate(true, 800);
			unit.setOverlay(h);
		}
	}

	/**
	 * A duration of -1 selects the default of 800 ms.
	 */
	public static void applyEffect(Unit unit, int type, int duration) {
		if (unit != null) {
			if (duration == -1) duration = 800;
			Handler h = SpriteFactory.create(type); 
			h.play(4, 200);
			h.timer.activate(true, duration);
			unit.setOverlay(h);
		}
	}

	/**
	 * The damage value is stored in lastDamage. The focus unit gets no hit overlay.
	 */
	public final void markUnit(int id, int damage) {
		// hit!
		Unit u = world.getUnit(id);
		if (u != null) {
			// unit received an attack
			u.lastHitTime = System.currentTimeMillis();
			u.lastDamage = damage;
			u.cooldown = 2;
			if (u.id != this.focus.id) {
				Handler h = SpriteFactory.create(1); 
				h.play(4, 200);
				h.timer.activate(true, 800);
				u.setOverlay(h);
			}
		}
	}

	/**
	 * The distance is squared and measured from the focus's last recorded position, not its
	 * centre. The starting min of -30 never wins a comparison; p == null is what accepts the first
	 * unit. Returns null when no unit qualifies. Each axis difference must stay under 32768 px or
	 * the sum overflows int.
	 */
	private Unit findNearestUnit(boolean skipFocus) {
		Unit u, p = null;
		int dist, min = -30;

		Enumeration e = world.getUnits().elements();
		while (e.hasMoreElements()) {

			u = (Unit)e.nextElement();
			if (skipFocus && u.id == focus.id) {
				continue;
			}

			dist = (lastFocusX - u.x) * (lastFocusX - u.x) + 
			(lastFocusY - u.y) * (lastFocusY - u.y);

			if (dist < min || p == null) {

				min = dist;
				p = u;
			}
		}
		return p;
	}

	/**
	 * Automatically focus the nearest unit 
	 * whose center is visible 
	 * on the map display
	 */
	public final Unit findTarget(boolean skipFocus, boolean skipStructures, boolean skipObjects, boolean skipNpcs) {
		// Only the single nearest unit is tried. If it is of an excluded kind or its centre is out
		// of view, null is returned rather than the next-nearest unit. A null from findNearestUnit
		// fails at unit.id and ends in the catch, which also gives null.
		try {
			Unit unit = findNearestUnit(skipFocus);
			
			if (skipStructures && 
					unit.id >= 100000 && unit.id < 200000) {
				// a structure is not selected during an automatic search
				return null;
			} else 
				if (skipObjects && unit.id >= 200000) {
				// an object on the map is not selected during an automatic search
				return null;
			} else 
				if (skipNpcs && unit.id < 100000 && unit.id != focus.id) {
				// nor is an npc when npcs are excluded
				return null;
			} else 
			 	if (unit != null && isCenterInView(unit, 0)) {
				if (selectTarget(unit.id)) {
					return unit;
				}
			}
		} catch (Exception e) {
			;
		}
		return null;
	}

	/**
	 * Returns false and leaves target unchanged when the id is not in the world.
	 */
	private boolean selectTarget(int id) {
		Unit u = world.getUnit(id);
		if (u != null) {			
			target = u;					
			return true;
		}
		return false;
	}

	/**
	 * Focus directly the unit next to the current target
	 * that is visible on the screen
	 * @param side 0:up 1:right 2:down 4:left
	 */
	public final Unit findNextTarget(int side, boolean skipFocus, boolean skipStructures, boolean skipObjects, boolean skipNpcs) {
		// The view is widened by 12 px on every side, both for checking the current target and for
		// choosing candidates.
		final int MARGIN = 12;
		int left, top, right, bottom,   // screen coordinates  
		unitX, unitY,                   // unit center coordinates for next loop
		centerX, centerY, half;         // current target's center coordinates and half size

		int  /* coordinates of the nearest neighbours */
		leftNeighbourX, rightNeighbourX, topNeighbourY, bottomNeighbourY,
		/* coordinates of the extreme units */
		minX, maxX, minY, maxY;

		Unit
		unit,
		/* target selected before the search */
		current = this.target,
		/* top left right bottom neighbours */
		topNeighbour, leftNeighbour, 
		rightNeighbour, bottomNeighbour, 
		/* extreme units */
		leftmost, rightmost, 
		topmost, bottommost;

		// With no current target this falls back to the nearest unit, without the type filters.
		if (current == null) {
			if ((unit = findNearestUnit(skipFocus)) != null && isCenterInView(unit, MARGIN)) {
				if (selectTarget(unit.id)) return target;	            	
			}
			return null;
		} else {

			left = viewport.x - MARGIN;
			top = viewport.y - MARGIN;
			right = viewport.x + viewport.width + MARGIN;
			bottom = viewport.y + viewport.height + MARGIN;

			// Candidate centres use the current target's half size, applied to every unit.
			half = current.size >> 1;
			centerX = current.x + half;
			centerY = current.y + half;

			// A current target outside the widened view returns null but stays selected.
			if (!(centerX >= left && centerX <= right && centerY >= top && centerY <= bottom)) {
				return null;
			}

			// traverse the overall list and register
			// extreme & neighbour units 
			Enumeration e = world.getUnits().elements();

			leftNeighbour = rightNeighbour = topNeighbour = bottomNeighbour = leftmost = rightmost = 
				topmost = bottommost = null;

			// The sentinels lie just outside the widened view, so any candidate beats them. The
			// extremes start at the current centre, so only units at or beyond it become extremes.
			leftNeighbourX = left - 1; rightNeighbourX = right + 1;
			topNeighbourY = top - 1; bottomNeighbourY = bottom + 1;
			minX = maxX = centerX;
			minY = maxY = centerY;

			while (e.hasMoreElements()) {

				unit = (Unit)e.nextElement();

				if (unit.id != current.id && (!skipFocus || unit.id != this.focus.id)) {

					unitX = unit.x + half;
					unitY = unit.y + half;

					if (unitX >= left && unitX <= right && unitY >= top && unitY <= bottom) {

						// left + right neighbours
						if ((unitX < centerX || (unitX == centerX && unit.id < current.id)) &&
								(unitX > leftNeighbourX || (unitX == leftNeighbourX && 
										(leftNeighbour == null || unit.id > leftNeighbour.id)))) {
							// Ties on one coordinate are ordered by id. The left neighbour is the
							// largest x below the current one, and among equal x the largest id.
							// Units stacked at one x therefore form a strict sequence that
							// repeated presses step through.
							leftNeighbour = unit;
							leftNeighbourX = unitX;
						} else if ((unitX > centerX || (unitX == centerX && 
								unit.id > current.id)) && 
								(unitX < rightNeighbourX || (unitX == rightNeighbourX && 
										(rightNeighbour == null ||
												unit.id < rightNeighbour.id)))) {
							rightNeighbour = unit;
							rightNeighbourX = unitX;
						}

						// very left + very right
						if (unitX < minX ||
								(unitX == minX && (leftmost == null || unit.id > leftmost.id))) {
							leftmost = unit;
							minX = unitX;
						}
						if (unitX > maxX ||
								(unitX == maxX && (rightmost == null || unit.id < rightmost.id))) {
							rightmost = unit;
							maxX = unitX;
						}

						// up + down neighbours
						if ((unitY < centerY || (unitY == centerY && unit.id < current.id)) &&
								(unitY > topNeighbourY || (unitY == topNeighbourY && 
										(topNeighbour == null || unit.id > topNeighbour.id)))) {
							topNeighbour = unit;
							topNeighbourY = unitY;
						} else if ((unitY > centerY || (unitY == centerY && 
								unit.id > current.id)) && 
								(unitY < bottomNeighbourY || (unitY == bottomNeighbourY && 
										(bottomNeighbour == null ||
												unit.id < bottomNeighbour.id)))) {
							bottomNeighbour = unit;
							bottomNeighbourY = unitY;
						}

						// very top + very bottom
						if (unitY < minY ||
								(unitY == minY && (topmost == null || unit.id > topmost.id))) {
							topmost = unit;
							minY = unitY;
						}
						if (unitY > maxY ||
								(unitY == maxY && (bottommost == null || unit.id < bottommost.id))) {
							bottommost = unit;
							maxY = unitY;
						}
					}
				}
			}

			// check for cyclic case such as the directions
			// are flipped
			// as an example, the direction to take after the very right is the very left
			if (leftNeighbour == null) {
				// Wrap-around: with nothing further left, left jumps to the rightmost unit, and
				// the same holds for the other sides.
				leftNeighbour = rightmost;
			}
			if (rightNeighbour == null) {
				rightNeighbour = leftmost;
			}
			if (topNeighbour == null) {
				topNeighbour = bottommost;
			}
			if (bottomNeighbour == null) {
				bottomNeighbour = topmost;
			}

			unit = null;
			// Side values other than 0, 1, 2 and 4 select nothing and keep the current target.
			switch (side) {
			case 0: unit = topNeighbour; break;
			case 1: unit = rightNeighbour; break;
			case 2: unit = bottomNeighbour; break;
			case 4: unit = leftNeighbour; break;
			}
			if (unit != null && selectTarget(unit.id)) {
				// check for world preferences
				if (((skipStructures && unit.id >= 100000 && unit.id < 200000) ||
						(skipObjects && unit.id >= 200000) ||
						(skipNpcs && unit.id < 100000 && unit.id != focus.id))) {
					// The chosen unit's kind is excluded by a flag, so the previous target is
					// restored. The flags cover ids 100000–199999 for structures, 200000 and above
					// for objects, and non-focus ids below 100000 for NPCs.
					selectTarget(current.id);
					return current;
				} else {
					return unit;
				}
			} else {
				return current;
			}
		}
	}	

	/**
	 * Returns the target and clears it so the next search starts fresh; returns null when there is
	 * none.
	 */
	public final Unit takeTarget() {
		Unit u = this.target;
		if (this.target != null) {
			// deactivate current target to make sure a new one will be updated
			this.target = null;			
		}
		return u;
	}

	public final Unit getTarget() {
		return this.target;
	}

	/**
	 * 0 stands for no target.
	 */
	public final int getTargetId() {
		return (this.target != null) ? this.target.id : 0;
	}

	/**
	 * Drops the target when the unit it points at changed.
	 */
	public final void onChange(int id) {
		if (this.target != null && this.target.id == id) {
			takeTarget();
		}
	}

	/**
	 * Only the four corners are tested. A sprite larger than the view that covers it with all
	 * corners outside counts as not visible.
	 */
	public final boolean isVisible(Sprite u, int gap) {

		// check if the cornors of the unit are in the view port
		if (inView(u.x, u.y, gap) ||
				inView(u.x + u.size, u.y, gap) ||
				inView(u.x, u.y + u.size, gap) ||
				inView(u.x + u.size, u.y + u.size, gap)) {
			return true;
		}

		// not visible
		return false;
	}

	/**
	 * Bounds are inclusive, so a point exactly on the right or bottom edge counts as in view.
	 */
	private boolean inView(int x, int y, int gap) {

		int left = this.viewport.x - gap;
		int top = this.viewport.y - gap;
		int right = this.viewport.x + this.viewport.width + gap;
		int bottom = this.viewport.y + this.viewport.height + gap;

		if (x >= left && x <= right && y >= top && y <= bottom) {
			return true;
		} 
		// not visible
		return false;    
	}

	private boolean isCenterInView(Sprite u, int gap) {
		return inView(u.getCenterX(), u.getCenterY(), gap);
	}

	/**
	 * Check if the focused unit can act on the given unit
	 * 
	 * @param u the unit to test. 
	 */
	public final boolean canTarget(Unit u, boolean checkBar) {
		// With checkBar set, targeting fails while the focus bar is visible. After range and line
		// of sight, both ends must stand on a tile that isn't type 2.
		if (u != null && (!checkBar || !focus.isBarVisible()) && focus.isInRange(u)) {
			// check that nothing lies between the focus and the unit
			if (!world.isObstructed(focus.getCenterX(), focus.getCenterY(), u.getCenterX(), u.getCenterY())) {				
				// check that neither unit stands on a blocked tile
				return (!isBlocked(focus) && !isBlocked(u));
			}
		}
		// can't target the unit
		return false;
	}

	/**
	 * Tile type 2 blocks; it is tested at the unit's centre.
	 */
	public final boolean isBlocked(Unit unit) {
		return world.isTileType(2, unit.getCenterX(), unit.getCenterY());
	}
}
