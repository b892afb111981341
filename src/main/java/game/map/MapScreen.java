/*
 * Holds the game's one canvas. paint draws the map view, the target frame, the player's timer bar,
 * the top strip, then the overlay that screen selects. keyPressed routes each key by screen to a
 * handler that changes the player, the view or the overlay widgets. Both methods are synchronized
 * on this object, as is Game's update loop, so keys, painting and unit updates never interleave.
 * Overlay widgets are built anew each time their screen is opened.
 */
package game.map;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import unnamed.Component;
import unnamed.Font;
import unnamed.ImageItem;
import unnamed.InputField;
import unnamed.ListView;
import unnamed.Panel;
import unnamed.TextItem;
import unnamed.Throttle;
import unnamed.Ui;

/**
 * The map screen: a strip with the player's name and health over the map view, which follows the
 * player. Keys: arrows step, * and 2/4/6/8 choose a target, fire attacks it, 1 buffs the player.
 * The left soft key opens the menu of the screens drawn over the map (equipment, stats, say); the
 * right soft key goes back to the map.
 */
public final class MapScreen extends Canvas {

    /**
     * Height of the strip above the map.
     */
    public static final int STRIP = 20;

    /**
     * Values of screen. paint draws no overlay for any value outside MENU to SAY, and keyPressed
     * treats any such value as MAP.
     */
    public static final int MAP = 0, MENU = 1, EQUIPMENT = 2, STATS = 3, SAY = 4;
    /**
     * Compared with the raw keyCode, not with the game action.
     */
    public static final int LEFT_SOFT_KEY = -6, RIGHT_SOFT_KEY = -7;

    /**
     * What is shown over the map: MAP for nothing, else the menu or one of its screens.
     */
    public int screen = MAP;
    public Panel menu;
    /**
     * bag, bagArrow, stats, statsText and sayField stay null until their screen is first opened.
     * paint reads each one only while screen names its screen.
     */
    public ListView bag;
    public Component bagArrow;
    public Panel stats;
    public TextItem statsText;
    public InputField sayField;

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
        // The player is element 0 of the units; an empty unit list throws here.
        player = (Unit)world.getUnits().elementAt(0);
        view = new MapView(world, player, 0, 0, getWidth(), getHeight() - STRIP);
        font = Fonts.getFont();
        Ui.resetLayout(0, 0, getWidth(), getHeight());
        // Centres one text line in the strip: a lineHeight of 13 puts the label at y 3.
        nameLabel = Ui.createStaticLabel(2, (STRIP - font.lineHeight) / 2, player.name, font, false);
        // The bar spans the right half less 4 px and leaves 5 px above and below. On a 176 px
        // screen it runs from x 88 to 172 and is 10 px high.
        healthBar = Ui.createBox(getWidth() / 2, 5, getWidth() / 2 - 4, STRIP - 10);
        menu = Ui.createChildPanel(0, 0, 1, 2, 2, 3, font);
        Ui.setSlotLabel(menu, "Equipment", 0, false, false);
        Ui.setSlotLabel(menu, "Stats", 1, false, false);
        Ui.setSlotLabel(menu, "Say", 2, false, false);
        Ui.centerIn(menu, 0, 0, getWidth(), getHeight());
    }

    protected synchronized void paint(Graphics g) {
        g.setClip(0, 0, getWidth(), getHeight());
        g.setColor(0);
        g.fillRect(0, 0, getWidth(), getHeight());
        view.render(g, true);
        // With no blink running the frame always shows; during a blink it shows only on ticks
        // where the throttle returns 0.
        if (!blink.isRunning() || blink.tick() == 0) {
            view.drawTargetIndicator(g, 1, 0xFFCC00);
        }
        player.drawTimerBar(g, 0, STRIP + 2, 0, 0, view.canTarget(view.getTarget(), true));
        // Clipping to the strip and refilling it covers whatever the view or the bar drew into the
        // top STRIP rows, before the name and health go on.
        g.setClip(0, 0, getWidth(), STRIP);
        g.setColor(0);
        g.fillRect(0, 0, getWidth(), STRIP);
        Ui.drawWidget(g, nameLabel, true);
        Ui.drawProgress(g, healthBar, player.currentHealth, player.getMaxHealth());
        switch (screen) {
            case MENU :
                Ui.drawWidget(g, menu, true);
                break;
            case EQUIPMENT :
                Ui.drawWidget(g, bag, true);
                Ui.drawWidget(g, bagArrow, true);
                Structure selected = (Structure)Ui.getSelectedData(bag);
                // Screen columns: the bag runs from 4 to width-60, the arrow from width-58 to
                // width-50, and the grid from width-46. The selected item's typeId is passed, or
                // -1 when nothing is selected.
                player.equipment.grid.paint(g, getWidth() - 46, STRIP + 4, font, "Eq",
                        selected != null ? selected.typeId : -1);
                break;
            case STATS :
                Ui.drawWidget(g, stats, true);
                break;
            case SAY :
                Ui.drawWidget(g, sayField, true);
                break;
        }
    }

    protected synchronized void keyPressed(int keyCode) {
        int action = getGameAction(keyCode);
        // Saved so that a target change caused by this key can be spotted below.
        Unit before = view.getTarget();
        // Checked first, so it leaves any overlay, even a text field. On MAP it goes to mapKey
        // like any other key.
        if (screen != MAP && keyCode == RIGHT_SOFT_KEY)
            screen = MAP;
        else if (screen == MENU)
            menuKey(action, keyCode);
        else if (screen == EQUIPMENT)
            equipmentKey(action, keyCode);
        else if (screen == STATS)
            Ui.handleKey(statsText, action, keyCode);
        else if (screen == SAY)
            sayKey(action, keyCode);
        else
            mapKey(action, keyCode);
        // a newly chosen target's frame blinks before it stays
        if (view.getTarget() != null && view.getTarget() != before)
            blink.begin(3);
        repaint();
    }

    private void mapKey(int action, int keyCode) {
        // Raw codes are tested first and each case returns. So 2, 4, 6 and 8, which getGameAction
        // may also report as directions, choose targets instead of stepping.
        switch (keyCode) {
            case LEFT_SOFT_KEY :
                Ui.focusSlot(menu, 0);
                screen = MENU;
                return;
            case KEY_STAR :
                view.findTarget(true, true, true, false);
                return;
            // Same direction codes that step uses as facings: 0 up, 1 right, 2 down, 4 left.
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
                player.sparkleEndTime = System.currentTimeMillis() + 3000;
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
        // Only the world's edges limit the move. With a world 240 px wide, size 16 and speed 4, x
        // 222 gives min(224, 226) = 224.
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
        // Damage is at least 1: attack 5 against defense 8 still deals 1.
        int damage = Math.max(1, player.getAttack() - target.getDefense());
        view.markUnit(player.id, damage);
        view.attackUnit(target.id);
        target.currentHealth -= damage;
        if (target.currentHealth <= 0) {
            // addEffect gets the id before removeUnit drops the unit from the world's list.
            // removeUnit also calls the view's onChange when one is set.
            view.addEffect(target.id);
            world.removeUnit(target.id);
        }
    }

    private void menuKey(int action, int keyCode) {
        // Results 0 to 2 match the labels set in the constructor; any other result leaves the menu
        // open.
        switch (Ui.findFlaggedSlot(menu, action, keyCode)) {
            case 0 :
                openEquipment();
                break;
            case 1 :
                openStats();
                break;
            case 2 :
                // The field sits at the screen's bottom. With height 208 and lineHeight 13 it
                // starts at y 183, is 19 px high and ends 6 px above the edge. Setting focused
                // lets keys edit it at once.
                sayField = Ui.createTextField(4, getHeight() - font.lineHeight - 12, getWidth() - 8,
                        font.lineHeight + 6, 32, font, 0);
                sayField.focused = true;
                screen = SAY;
                break;
        }
    }

    /**
     * The bag as a list of 16 px icons, a scroll arrow beside it and the grid of worn items.
     */
    private void openEquipment() {
        // Leaves 4 px above and below the area under the strip.
        int height = getHeight() - STRIP - 8;
        bag = Ui.createList(4, STRIP + 4, getWidth() - 64, height, 2, 0, font);
        Ui.setItemIconSize(bag, 16, 16);
        for (int i = 0; i < player.equipment.items.size(); i++) {
            Structure item = (Structure)player.equipment.items.elementAt(i);
            // Each row carries its Structure as data, so the selection maps back to the item.
            Ui.appendItem(bag, itemLabel(item), item, item.image);
        }
        bagArrow = Ui.createScrollArrow(getWidth() - 58, STRIP + 4, 8, height, bag);
        screen = EQUIPMENT;
    }

    /**
     * "*" marks a worn item, "x" one whose needs the player doesn't meet.
     */
    private String itemLabel(Structure item) {
        // Checked first, so a worn item shows * whether or not the player meets its needs.
        if (item.equipped == 1)
            return "*" + item.name;
        return (player.canUse(item) ? " " : "x") + item.name;
    }

    /**
     * Fire puts the selected item on or takes it off; the other keys move the selection.
     */
    private void equipmentKey(int action, int keyCode) {
        if (action != FIRE) {
            Ui.handleKey(bag, action, keyCode);
            return;
        }
        Structure item = (Structure)Ui.getSelectedData(bag);
        if (item == null)
            return;
        EquipGrid grid = player.equipment.grid;
        if (item.equipped == 1)
            grid.remove(item, player.magic, player.luck, true);
        else if (grid.put(item, player.magic, player.luck, true))
            MapView.applyEffect(player, 3, -1);
        // Every row's label is rebuilt from the item it holds, not only the one that changed.
        for (int i = 0; i < player.equipment.items.size(); i++)
            Ui.setItemText(bag, itemLabel((Structure)Ui.getItemData(bag, i)).toCharArray(), i);
    }

    /**
     * A panel titled with the player's name: the portrait and each stat, base and bonus.
     */
    private void openStats() {
        stats = Ui.createPanel(8, STRIP + 4, getWidth() - 16, getHeight() - STRIP - 8, 2);
        Ui.setPanelTitle(stats, player.name, font, 0);
        ImageItem portrait = Ui.createImageItem(0, 0, player.size, player.size, player.frameWidth,
                player.frameHeight, SpriteFactory.image);
        Ui.setSlot(stats, portrait, 0);
        // trim binds to the last statLine only, dropping the Luck line's trailing newline; the
        // other newlines stay.
        String text = statLine("Health", player.getMaxHealth(), player.health, player.healthBonus)
                + statLine("Power", player.getMaxPower(), player.maxPower, player.powerBonus)
                + statLine("Speed", player.getSpeed(), player.speed, player.speedBonus)
                + statLine("Defense", player.getDefense(), player.defense, player.defenseBonus)
                + statLine("Attack", player.getAttack(), player.attack, player.attackBonus)
                + statLine("Magic", player.getMagic(), player.magic, player.magicBonus)
                + statLine("Luck", player.getLuck(), player.luck, player.luckBonus).trim();
        // Placed 4 px below the portrait and sized for five of the seven lines plus 6 px.
        // keyPressed sends STATS keys to this block.
        statsText = Ui.createTextBlock(0, player.size + 4, stats.width, 6 + 5 * font.lineHeight, text,
                text.length(), font, false);
        Ui.setSlot(stats, statsText, 1);
        screen = STATS;
    }

    private static String statLine(String name, int total, int base, int bonus) {
        // For example, Health with total 35, base 30 and bonus 5 gives "Health 35 (30+5)" and a
        // newline.
        return name + " " + total + " (" + base + "+" + bonus + ")\n";
    }

    /**
     * Fire says the text over the player, if there is any, and goes back to the map.
     */
    private void sayKey(int action, int keyCode) {
        if (action != FIRE) {
            Ui.handleKey(sayField, action, keyCode);
            return;
        }
        String text = Ui.getText(sayField);
        // Text that is empty or only spaces is not said.
        if (text != null && text.trim().length() > 0)
            player.say(text.trim(), 0);
        // Fire returns to MAP either way; the next Say from the menu builds a new field.
        screen = MAP;
    }
}
