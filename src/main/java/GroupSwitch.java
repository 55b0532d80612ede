/*
 * A menu button bound to one HG setting: it is on when the setting equals target. Activating it
 * toggles the setting, or, for a non-zero group, acts like a radio button that clears the other
 * switches of that group in the same host.
 */
import javax.microedition.lcdui.Graphics;

public final class GroupSwitch extends Button {
    private byte settingIndex, group, target;

    public GroupSwitch(int textId, byte settingIndex, byte group, byte target) {
        super(textId, (byte) 0);
        this.settingIndex = settingIndex;
        this.group = group;
        this.target = target;
    }

    private boolean isOn() {
        return HG.getSetting(settingIndex) == target;
    }

    /**
     * With group 0 the setting flips between 0 and target; in a group, activating a switch that is
     * already on does nothing, so one stays selected.
     */
    public final boolean activate() {
        if (group == 0) {
            HG.setSetting(settingIndex, isOn() ? 0 : target);
        } else if (!isOn()) {
            HG.setSetting(settingIndex, target);
            // switching one on turns the others of its group off
            for (int j = host.getItemCount(); --j >= 0;) {
                GroupSwitch s;
                // Switches sharing this settingIndex are skipped so the value just set stays.
                if (host.getItem(j) instanceof GroupSwitch
                        && (s = (GroupSwitch) host.getItem(j)).group == group
                        && s.settingIndex != settingIndex)
                    HG.setSetting(s.settingIndex, 0);
            }
        }
        return true;
    }

    /**
     * Draws the on/off box as sprite 10, then narrows ScrollMenu's shared paint area by sprite 2's
     * width plus 10 so drawLabel starts to its right.
     */
    public final void draw(Graphics g) {
        int w = Draw.spriteWidth(2);
        drawHeader(g);
        Draw.drawSprite(g, ScrollMenu.paintLeft + 5 + w / 2, ScrollMenu.paintMidY, 10, (isOn() ? 1 : 0), 3);
        ScrollMenu.paintLeft += w + 10;
        ScrollMenu.paintWidth -= w + 10;
        drawLabel(g);
    }
}
