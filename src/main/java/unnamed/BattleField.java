/*
 * Runs a multi-part actor. The body owns LeafUnit parts built from the subclass tables, pins each
 * part to its offset on every update, and replays a frame-keyed script that spawns shots and
 * enemies through the manager's unit lists. Subclasses provide the tables and react through
 * onUpdate, onFinish and onUnitReady. Positions carry 10 fractional bits, so << 10 turns pixels
 * into position units and >> 10 turns them back.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import zh.system.GameMIDlet;

public abstract class BattleField extends Actor {
    /**
     * Per part: [0] and [1] are the offset from the body, [2] and [3] are subtracted when the
     * sprite node is placed, and [4] and [5] are the size, halved for that node.
     */
    public final int[][] spriteData;    // sprite defs
    public final int[][] spriteSizes;   // hp/speed
    /**
     * Pixel offsets {x, y} from the body; spawnUnit picks one by index with wraparound.
     */
    public final int[][] hitOffsets;    // spawn offsets
    public LeafUnit[] units;  // mechanic units
    /**
     * Next script row to check in runScript; it resets to 0 together with frame when the script
     * loops.
     */
    private int scriptIndex; // anim script pos

    public BattleField(Renderable spriteSheet, FrameImages[] frames) {
        this.renderable = spriteSheet;
        // These abstract builders are called from the constructor, so they run before any subclass
        // field initializers and must not depend on subclass instance fields.
        spriteData = buildSpriteData();
        spriteSizes = buildSpriteSizes();
        hitOffsets = buildHitOffsets();
        units = new LeafUnit[spriteData.length];
        for (int i = 0; i < spriteData.length; i++) {
            units[i] = new LeafUnit();
            int halfW = spriteData[i][4] >> 1;
            int halfH = spriteData[i][5] >> 1;
            units[i].renderable = new SpriteNode(frames[i],
                -halfW + spriteData[i][0] - spriteData[i][2],
                -halfH + spriteData[i][1] - spriteData[i][3],
                halfW, halfH);
            // Hp grows 15% per stage, rounded down. For example, base 200 at stage 2 gives 200 +
            // 200*2*15/100 = 260.
            units[i].hp = spriteSizes[i][0] +
                spriteSizes[i][0] * Difficulty.getInstance().stage * 15 / 100;
            units[i].maxHp = units[i].hp;
            units[i].speed = spriteSizes[i][1];
            units[i].power = 50;
            units[i].setState(4);
            // Parts start far outside the play area; update moves them to their real positions.
            units[i].posX = -100000;
            units[i].posY = -100000;
        }
        hp = 1000;
        // 0x1E000 is 120 pixels and -58368 is -57 pixels in the 10-bit fixed-point scale.
        posX = 0x1E000;  
        posY = -58368;
        setState(4);
        setState(8);
    }

    public abstract int[][] buildSpriteData();
    public abstract int[][] buildSpriteSizes();
    public abstract int[][] buildHitOffsets();

    public final void update() {
        // dying state
        if (hasFlag(2)) {
            // Once the body has flag 2, every update sets each part to state 1 and calls onFinish;
            // parts are no longer repositioned.
            for (int i = 0; i < units.length; i++) {
                units[i].setState(1);
            }
            onFinish();
            return;
        }
        // per-unit state
        for (int i = 0; i < units.length; i++) {
            Actor unit = units[i];
            // Runs on every update on which a part has flag 2 but not flag 1. Each time, every
            // shot in both lists that lacks flag 3 gets state 2, and every shot in them, flagged
            // or not, drops a pickup at its position.
            if (!unit.hasFlag(1) && unit.hasFlag(2)) {
                onUnitReady(i);
                BattleField field = this;
                for (int side = 0; side < 2; side++) {
                    UnitList group = side == 0 ? field.manager.enemyShots : field.manager.shootableShots;
                    for (int j = 0; j < group.count; j++) {
                        if (!group.units[j].hasFlag(3)) {
                            group.units[j].setState(2);
                        }
                        field.manager.pickups.createUnit(group.units[j].posX, group.units[j].posY, null, BattleScreen.instance.getUnitDriver(200)).depth = 50;
                    }
                }
            }
        }
        // onUpdate is skipped while no manager is attached.
        if (manager != null) onUpdate();
        // pos sync
        for (int i = 0; i < units.length; i++) {
            LeafUnit unit = units[i];
            // Shift binds looser than + and -, so the whole pixel sum is scaled. For example,
            // offset 30, body left -40 and part left -10 sum to 0, which puts the part exactly at
            // posX.
            unit.posX = posX + (spriteData[i][0] + renderable.left - unit.renderable.left << 10);
            unit.posY = posY + (spriteData[i][1] + renderable.top - unit.renderable.top << 10);
        }
    }

    public final boolean isUnitReady(int index) {
        return units[index].hasFlag(1);
    }

    public final boolean areBothReady(int a, int b) {
        return units[a].hasFlag(1) && units[b].hasFlag(1);
    }

    public abstract void onUpdate();
    public abstract void onFinish();
    public abstract void onUnitReady(int index);

    public final void paint(Graphics g) {
        GameMIDlet.cout("paint not implemented");
    }

    public void paintAt(Graphics g, int x, int y) {
        int drawX = x + (posX >> 10);
        int drawY = y + (posY >> 10);
        if (renderable != null) {
            // While flag 2 is set, the body is drawn only on even frame counts, so it blinks.
            if (!hasFlag(2) || frame % 2 == 0) {
                renderable.paintFrame(g, 0, drawX, drawY);
            }
            for (int i = 0; i < spriteData.length; i++) {
                LeafUnit unit = units[i];
                if (!unit.hasFlag(3)) {
                    // needsUpdate selects frame 1 for a single paint, because it is cleared right
                    // after whether or not the part was drawn.
                    unit.renderable.paintFrame(g, unit.needsUpdate ? 1 : 0, x + (unit.posX >> 10), y + (unit.posY >> 10));
                }
                unit.needsUpdate = false;
            }
        }
    }

    // run script
    protected final void runScript(int[][] script, int endFrame) {
        int[] cmd;
        // Rows must be sorted by frame. The loop handles each consecutive row that matches the
        // current frame and stops at the first one that doesn't. Row layout is [0] frame, [1]
        // opcode, [2] owning part, then the arguments.
        while (scriptIndex < script.length && (cmd = script[scriptIndex])[0] == frame) {
            switch (cmd[1]) {
                case 0:
                    // Opcode 0 fires from offset cmd[3] with skin cmd[4], power cmd[5] scaled 15%
                    // per stage, and speed cmd[6], while cmd[7] picks the aim pattern. It is
                    // skipped once the owning part has flag 2.
                    if (!units[cmd[2]].hasFlag(2)) {
                        Actor proj = spawnUnit(cmd[3], cmd[4], BattleScreen.instance.shotDriver);
                        proj.power = cmd[5] + cmd[5] * Difficulty.getInstance().stage * 15 / 100;
                        switch (cmd[7]) {
                            case 0: SpriteLogic.setHomingVelocity(proj, cmd[6]); break;
                            // 245760 is 240 << 10, the range given to MathUtil.random for the
                            // target x.
                            case 1: SpriteLogic.moveTowardPoint(proj, cmd[6], MathUtil.random(245760), ActorBase.maxY); break;
                            // The offset random(80) - 40 is shifted as a whole into position
                            // units.
                            case 2: SpriteLogic.moveTowardPoint(proj, cmd[6], proj.posX + (MathUtil.random(80) - 40 << 10), ActorBase.maxY); break;
                            case 3: SpriteLogic.setAngleVelocity(proj, cmd[6], MathUtil.random(180)); break;
                            case 4: SpriteLogic.setAngleVelocity(proj, cmd[6], 90 + MathUtil.random(60)); break;
                            case 5: SpriteLogic.setAngleVelocity(proj, cmd[6], 30 + MathUtil.random(60)); break;
                            case 6: SpriteLogic.setAngleVelocity(proj, cmd[6], 60 + MathUtil.random(60)); break;
                        }
                    }
                    break;
                case 1:
                    // Opcode 1 fires at the fixed angle cmd[7].
                    if (!units[cmd[2]].hasFlag(2)) {
                        Actor proj = spawnUnit(cmd[3], cmd[4], BattleScreen.instance.shotDriver);
                        proj.power = cmd[5] + cmd[5] * Difficulty.getInstance().stage * 15 / 100;
                        SpriteLogic.setAngleVelocity(proj, cmd[6], cmd[7]);
                    }
                    break;
                case 2:
                    // Opcode 2 aims at the point (cmd[7], cmd[8]).
                    if (!units[cmd[2]].hasFlag(2)) {
                        Actor proj = spawnUnit(cmd[3], cmd[4], BattleScreen.instance.shotDriver);
                        proj.power = cmd[5] + cmd[5] * Difficulty.getInstance().stage * 15 / 100;
                        SpriteLogic.moveTowardPoint(proj, cmd[6], cmd[7], cmd[8]);
                    }
                    break;
                case 10:
                    // Opcode 10 spawns an enemy at y -30000, a random offset to the left of the
                    // body when cmd[2] is 0 and to the right otherwise. It is gated on part 0, not
                    // on cmd[2].
                    if (!units[0].hasFlag(2)) {
                        int offset = MathUtil.random(120) << 10;
                        manager.enemies.createUnit(cmd[2] == 0 ? posX - offset : posX + offset, -30000, null, BattleScreen.instance.getUnitDriver(30));
                    }
                    break;
            }
            // Every matched row is consumed, including rows with unknown opcodes.
            scriptIndex++;
        }
        // frame also drives paintAt's blink; reaching endFrame restarts the script at its first
        // row.
        if (++frame >= endFrame) {
            frame = 0;
            scriptIndex = 0;
        }
    }

    protected final Actor spawnUnit(int mirror, int skinId, ActorBase def) {
        // Skin 0 goes to shootableShots; any other skin goes to enemyShots.
        UnitList list = skinId == 0 ? manager.shootableShots : manager.enemyShots;
        // The offset index wraps around: with three offsets, mirror 4 uses offset 1.
        int idx = mirror % hitOffsets.length;
        return list.createUnit(posX + (hitOffsets[idx][0] << 10), posY + (hitOffsets[idx][1] << 10), BattleScreen.instance.getSkin(skinId), def);
    }
}
