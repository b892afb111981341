package game.map;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import unnamed.Component;
import unnamed.Font;
import unnamed.TextItem;
import unnamed.Throttle;
import unnamed.Ui;

/**
 * The map screen: a strip with the player's name and health over the map view, which follows the
 * player. Keys: arrows step, * and 2/4/6/8 choose a target, fire attacks it, 1 buffs the player.
 */
public final class MapScreen extends Canvas {

    /**
     * Height of the strip above the map.
     */
    public static final int STRIP = 20;

    public World world;
    public Unit player;
    public MapView view;

    private Font font;
    private TextItem nameLabel;
    private Component healthBar;
    /**
     * Paces the blinks of a newly chosen target's frame.
     */
    private Throttle blink = new Throttle(3, 150);

    public MapScreen(World world) {
        setFullScreenMode(true);
        this.world = world;
        player = (Unit)world.getUnits().elementAt(0);
        view = new MapView(world, player, 0, 0, getWidth(), getHeight() - STRIP);
        font = Fonts.getFont();
        Ui.resetLayout(0, 0, getWidth(), getHeight());
        nameLabel = Ui.createStaticLabel(2, (STRIP - font.lineHeight) / 2, player.name, font, false);
        healthBar = Ui.createBox(getWidth() / 2, 5, getWidth() / 2 - 4, STRIP - 10);
    }

    protected synchronized void paint(Graphics g) {
        g.setClip(0, 0, getWidth(), getHeight());
        g.setColor(0);
        g.fillRect(0, 0, getWidth(), getHeight());
        view.render(g, true);
        if (!blink.isRunning() || blink.tick() == 0) {
            view.drawTargetIndicator(g, 1, 0xFFCC00);
        }
        player.drawTimerBar(g, 0, STRIP + 2, 0, 0, view.canTarget(view.getTarget(), true));
        g.setClip(0, 0, getWidth(), STRIP);
        g.setColor(0);
        g.fillRect(0, 0, getWidth(), STRIP);
        Ui.drawWidget(g, nameLabel, true);
        Ui.drawProgress(g, healthBar, player.health2, player.getMaxHealth());
    }

    protected synchronized void keyPressed(int keyCode) {
        int action = getGameAction(keyCode);
        Unit before = view.getTarget();
        mapKey(action, keyCode);
        // a newly chosen target's frame blinks before it stays
        if (view.getTarget() != null && view.getTarget() != before)
            blink.begin(3);
        repaint();
    }

    private void mapKey(int action, int keyCode) {
        switch (keyCode) {
            case KEY_STAR :
                view.findTarget(true, true, true, false);
                return;
            case KEY_NUM2 :
                view.findNextTarget(0, true, true, true, false);
                return;
            case KEY_NUM4 :
                view.findNextTarget(4, true, true, true, false);
                return;
            case KEY_NUM6 :
                view.findNextTarget(1, true, true, true, false);
                return;
            case KEY_NUM8 :
                view.findNextTarget(2, true, true, true, false);
                return;
            case KEY_NUM1 :
                view.buffUnit(player.id);
                player.keyEndTime = System.currentTimeMillis() + 3000;
                return;
        }
        switch (action) {
            case UP :
                step(0, -1, 0);
                break;
            case RIGHT :
                step(1, 0, 1);
                break;
            case DOWN :
                step(0, 1, 2);
                break;
            case LEFT :
                step(-1, 0, 4);
                break;
            case FIRE :
                attack();
                break;
        }
    }

    private void step(int dx, int dy, int facing) {
        player.setFrame(facing);
        player.x = Math.max(0, Math.min(world.getWidth() - player.size, player.x + dx * player.getSpeed()));
        player.y = Math.max(0, Math.min(world.getHeight() - player.size, player.y + dy * player.getSpeed()));
    }

    /**
     * Attacks the target when it can be reached now; at 0 health it is defeated and leaves the
     * world.
     */
    private void attack() {
        Unit target = view.getTarget();
        if (!view.canTarget(target, true))
            return;
        player.startBar();
        player.targetId = target.id;
        int damage = Math.max(1, player.getAttack() - target.getDefense());
        view.markUnit(player.id, damage);
        view.attackUnit(target.id);
        target.health2 -= damage;
        if (target.health2 <= 0) {
            view.addEffect(target.id);
            world.removeUnit(target.id);
        }
    }
}
