/*
 * Runs a multi-part boss through six phases kept in phase: it comes down, patrols sideways between
 * two bounds, moves back to the centre, and then holds still, passing a different pattern table to
 * the inherited runScript in each attacking phase. onUpdate moves the boss and runs the current
 * table. onUnitReady is called with a part index; it spawns effects and changes the phase once the
 * right parts have been handled: part 7 moves phase 1 to 2, parts 1, 2, 5 and 6 together start
 * phase 3, and parts 3 and 4 together start phase 5. onFinish plays an explosion sequence driven
 * by the shared timer.
 */
package unnamed;

/**
 * Boss level that moves through phases and runs an attack script per phase.
 */
public final class BossLevel extends BattleField {
	/**
	 * Phase 1 table, passed to runScript with 100; rows are sorted by their first column. The six
	 * rows at each of 0, 3 and 6 repeat the same six pairs in the third and fourth columns. The 50
	 * group has nine rows whose last column steps from 30 to 150 by 15, and the 70 group has ten
	 * rows stepping from 0 to 180 by 20.
	 */
	private static final int[][] wavePatternsA = new int[][] {
		{ 0, 1, 7, 11, 2, 20, 5000, 90 }, { 0, 1, 7, 12, 2, 20, 5000, 90 }, { 0, 1, 1, 3, 2, 20, 5000, 90 },
		{ 0, 1, 1, 4, 2, 20, 5000, 90 }, { 0, 1, 2, 5, 2, 20, 5000, 90 }, { 0, 1, 2, 6, 2, 20, 5000, 90 },
		{ 3, 1, 7, 11, 2, 20, 5000, 90 }, { 3, 1, 7, 12, 2, 20, 5000, 90 }, { 3, 1, 1, 3, 2, 20, 5000, 90 },
		{ 3, 1, 1, 4, 2, 20, 5000, 90 }, { 3, 1, 2, 5, 2, 20, 5000, 90 }, { 3, 1, 2, 6, 2, 20, 5000, 90 },
		{ 6, 1, 7, 11, 2, 20, 5000, 90 }, { 6, 1, 7, 12, 2, 20, 5000, 90 }, { 6, 1, 1, 3, 2, 20, 5000, 90 },
		{ 6, 1, 1, 4, 2, 20, 5000, 90 }, { 6, 1, 2, 5, 2, 20, 5000, 90 }, { 6, 1, 2, 6, 2, 20, 5000, 90 },
		{ 50, 1, 3, 7, 1, 20, 7000, 30 }, { 50, 1, 3, 7, 1, 20, 7000, 45 }, { 50, 1, 3, 7, 1, 20, 7000, 60 },
		{ 50, 1, 3, 7, 1, 20, 7000, 75 }, { 50, 1, 3, 7, 1, 20, 7000, 90 }, { 50, 1, 3, 7, 1, 20, 7000, 105 },
		{ 50, 1, 3, 7, 1, 20, 7000, 120 }, { 50, 1, 3, 7, 1, 20, 7000, 135 }, { 50, 1, 3, 7, 1, 20, 7000, 150 },
		{ 70, 1, 4, 8, 1, 20, 7000, 0 }, { 70, 1, 4, 8, 1, 20, 7000, 20 }, { 70, 1, 4, 8, 1, 20, 7000, 40 },
		{ 70, 1, 4, 8, 1, 20, 7000, 60 }, { 70, 1, 4, 8, 1, 20, 7000, 80 }, { 70, 1, 4, 8, 1, 20, 7000, 100 },
		{ 70, 1, 4, 8, 1, 20, 7000, 120 }, { 70, 1, 4, 8, 1, 20, 7000, 140 }, { 70, 1, 4, 8, 1, 20, 7000, 160 },
		{ 70, 1, 4, 8, 1, 20, 7000, 180 }
	};
	/**
	 * Phase 2 table, used with 75; its first column is non-decreasing as well, and the 35 and 60
	 * groups each have eighteen rows whose last column runs from 0 to 340 in steps of 20.
	 */
	private static final int[][] wavePatternsB = new int[][] {
		{ 0, 0, 1, 3, 2, 20, 5000, 5 }, { 0, 0, 1, 4, 2, 20, 5000, 5 }, { 0, 0, 2, 5, 2, 20, 5000, 4 },
		{ 0, 0, 2, 6, 2, 20, 5000, 4 }, { 10, 1, 5, 9, 0, 20, 5000, 45 }, { 10, 1, 6, 10, 0, 20, 5000, 135 },
		{ 12, 1, 5, 9, 0, 20, 5000, 45 }, { 12, 1, 6, 10, 0, 20, 5000, 135 }, { 14, 1, 5, 9, 0, 20, 5000, 45 },
		{ 14, 1, 6, 10, 0, 20, 5000, 135 }, { 16, 1, 5, 9, 0, 20, 5000, 45 }, { 16, 1, 6, 10, 0, 20, 5000, 135 },
		{ 18, 1, 5, 9, 0, 20, 5000, 45 }, { 18, 1, 6, 10, 0, 20, 5000, 135 }, { 20, 1, 5, 9, 0, 20, 5000, 45 },
		{ 20, 1, 6, 10, 0, 20, 5000, 135 }, { 22, 1, 5, 9, 0, 20, 5000, 45 }, { 22, 1, 6, 10, 0, 20, 5000, 135 },
		{ 25, 0, 1, 3, 2, 20, 5000, 5 }, { 25, 0, 1, 4, 2, 20, 5000, 5 }, { 25, 0, 2, 5, 2, 20, 5000, 4 },
		{ 25, 0, 2, 6, 2, 20, 5000, 4 }, { 35, 1, 0, 0, 1, 20, 7000, 0 }, { 35, 1, 0, 0, 1, 20, 7000, 20 },
		{ 35, 1, 0, 0, 1, 20, 7000, 40 }, { 35, 1, 0, 0, 1, 20, 7000, 60 }, { 35, 1, 0, 0, 1, 20, 7000, 80 },
		{ 35, 1, 0, 0, 1, 20, 7000, 100 }, { 35, 1, 0, 0, 1, 20, 7000, 120 }, { 35, 1, 0, 0, 1, 20, 7000, 140 },
		{ 35, 1, 0, 0, 1, 20, 7000, 160 }, { 35, 1, 0, 0, 1, 20, 7000, 180 }, { 35, 1, 0, 0, 1, 20, 7000, 200 },
		{ 35, 1, 0, 0, 1, 20, 7000, 220 }, { 35, 1, 0, 0, 1, 20, 7000, 240 }, { 35, 1, 0, 0, 1, 20, 7000, 260 },
		{ 35, 1, 0, 0, 1, 20, 7000, 280 }, { 35, 1, 0, 0, 1, 20, 7000, 300 }, { 35, 1, 0, 0, 1, 20, 7000, 320 },
		{ 35, 1, 0, 0, 1, 20, 7000, 340 }, { 50, 0, 1, 3, 2, 20, 5000, 5 }, { 50, 0, 1, 4, 2, 20, 5000, 5 },
		{ 50, 0, 2, 5, 2, 20, 5000, 4 }, { 50, 0, 2, 6, 2, 20, 5000, 4 }, { 60, 1, 0, 0, 1, 20, 7000, 0 },
		{ 60, 1, 0, 0, 1, 20, 7000, 20 }, { 60, 1, 0, 0, 1, 20, 7000, 40 }, { 60, 1, 0, 0, 1, 20, 7000, 60 },
		{ 60, 1, 0, 0, 1, 20, 7000, 80 }, { 60, 1, 0, 0, 1, 20, 7000, 100 }, { 60, 1, 0, 0, 1, 20, 7000, 120 },
		{ 60, 1, 0, 0, 1, 20, 7000, 140 }, { 60, 1, 0, 0, 1, 20, 7000, 160 }, { 60, 1, 0, 0, 1, 20, 7000, 180 },
		{ 60, 1, 0, 0, 1, 20, 7000, 200 }, { 60, 1, 0, 0, 1, 20, 7000, 220 }, { 60, 1, 0, 0, 1, 20, 7000, 240 },
		{ 60, 1, 0, 0, 1, 20, 7000, 260 }, { 60, 1, 0, 0, 1, 20, 7000, 280 }, { 60, 1, 0, 0, 1, 20, 7000, 300 },
		{ 60, 1, 0, 0, 1, 20, 7000, 320 }, { 60, 1, 0, 0, 1, 20, 7000, 340 }
	};
	/**
	 * Phase 4 table, used with 50. Unlike the wave tables it opens with two three-column rows. The
	 * eight-column rows come in pairs, and across the pairs the first pair member's last column
	 * rises from 10 to 120 while the other's falls from 170 to 70.
	 */
	private static final int[][] sweepPatterns = new int[][] {
		{ 0, 10, 0 }, { 4, 10, 1 }, { 10, 1, 3, 7, 0, 20, 5000, 10 }, { 10, 1, 4, 8, 0, 20, 5000, 170 },
		{ 12, 1, 3, 7, 0, 20, 5000, 20 }, { 12, 1, 4, 8, 0, 20, 5000, 160 }, { 14, 1, 3, 7, 0, 20, 5000, 30 },
		{ 14, 1, 4, 8, 0, 20, 5000, 150 }, { 16, 1, 3, 7, 0, 20, 5000, 40 }, { 16, 1, 4, 8, 0, 20, 5000, 140 },
		{ 18, 1, 3, 7, 0, 20, 5000, 50 }, { 18, 1, 4, 8, 0, 20, 5000, 130 }, { 20, 1, 3, 7, 0, 20, 5000, 60 },
		{ 20, 1, 4, 8, 0, 20, 5000, 120 }, { 22, 1, 3, 7, 0, 20, 5000, 70 }, { 22, 1, 4, 8, 0, 20, 5000, 110 },
		{ 24, 1, 3, 7, 0, 20, 5000, 80 }, { 24, 1, 4, 8, 0, 20, 5000, 100 }, { 26, 1, 3, 7, 0, 20, 5000, 90 },
		{ 26, 1, 4, 8, 0, 20, 5000, 90 }, { 28, 1, 3, 7, 0, 20, 5000, 100 }, { 28, 1, 4, 8, 0, 20, 5000, 90 },
		{ 30, 1, 3, 7, 0, 20, 5000, 110 }, { 30, 1, 4, 8, 0, 20, 5000, 80 }, { 32, 1, 3, 7, 0, 20, 5000, 120 },
		{ 32, 1, 4, 8, 0, 20, 5000, 70 }, { 38, 1, 0, 0, 2, 20, 5000, 50 }, { 38, 1, 0, 0, 2, 20, 5000, 70 },
		{ 38, 1, 0, 0, 2, 20, 5000, 90 }, { 38, 1, 0, 0, 2, 20, 5000, 110 }, { 38, 1, 0, 0, 2, 20, 5000, 130 },
		{ 42, 1, 0, 0, 2, 20, 5000, 40 }, { 42, 1, 0, 0, 2, 20, 5000, 60 }, { 42, 1, 0, 0, 2, 20, 5000, 80 },
		{ 42, 1, 0, 0, 2, 20, 5000, 100 }, { 42, 1, 0, 0, 2, 20, 5000, 120 }, { 42, 1, 0, 0, 2, 20, 5000, 140 }
	};
	/**
	 * Phase 5 table, used with 30: two three-column rows, then eighteen rows at 25 whose last
	 * column runs from 0 to 340 by 20.
	 */
	private static final int[][] finalPatterns = new int[][] {
		{ 0, 10, 0 }, { 15, 10, 1 }, { 25, 1, 0, 0, 1, 20, 7000, 0 }, { 25, 1, 0, 0, 1, 20, 7000, 20 },
		{ 25, 1, 0, 0, 1, 20, 7000, 40 }, { 25, 1, 0, 0, 1, 20, 7000, 60 }, { 25, 1, 0, 0, 1, 20, 7000, 80 },
		{ 25, 1, 0, 0, 1, 20, 7000, 100 }, { 25, 1, 0, 0, 1, 20, 7000, 120 }, { 25, 1, 0, 0, 1, 20, 7000, 140 },
		{ 25, 1, 0, 0, 1, 20, 7000, 160 }, { 25, 1, 0, 0, 1, 20, 7000, 180 }, { 25, 1, 0, 0, 1, 20, 7000, 200 },
		{ 25, 1, 0, 0, 1, 20, 7000, 220 }, { 25, 1, 0, 0, 1, 20, 7000, 240 }, { 25, 1, 0, 0, 1, 20, 7000, 260 },
		{ 25, 1, 0, 0, 1, 20, 7000, 280 }, { 25, 1, 0, 0, 1, 20, 7000, 300 }, { 25, 1, 0, 0, 1, 20, 7000, 320 },
		{ 25, 1, 0, 0, 1, 20, 7000, 340 }
	};
	/**
	 * Step of the state machine in onUpdate, 0 to 5; any other value matches no case and the boss
	 * does nothing.
	 */
	private byte phase;
	/**
	 * Patrol limits, set once when phase 0 ends; their midpoint, (71680 + 174080) / 2 = 122880, is
	 * the point phase 3 moves to.
	 */
	private int leftBound, rightBound;

	public BossLevel() {
		super(new IconSprite(new FrameImages("/img/119.png", 1), -111, -52, 0, 0), loadFrames());
		// On a stage-0 run with clearCount 0, each part's hp and maxHp become half the first
		// spriteSizes column, e.g. part 0 gets 40000 * 5 / 10 = 20000. The loop is bounded by
		// spriteData's length but indexes units and spriteSizes, so both must be at least that
		// long.
		if (Difficulty.getInstance().stage == 0 && Difficulty.getInstance().clearCount == 0) {
			System.out.println("第一次的第一关血量降低为50%");
			for (int i = 0; i < this.spriteData.length; ++i) {
				((LeafUnit)this.units[i]).hp = ((LeafUnit)this.units[i]).maxHp = this.spriteSizes[i][0] * 5 / 10;
			}
		}
	}

	/**
	 * Loads eight frame sets, /img/100.png to /img/107.png. The parentheses make i + 100 a sum;
	 * without them concatenation would produce /img/0100.png.
	 */
	private static final FrameImages[] loadFrames() {
		FrameImages[] frames = new FrameImages[8];
		for (int i = 0; i < 8; ++i) {
			frames[i] = new FrameImages("/img/" + (i + 100) + ".png", 2);
		}
		return frames;
	}

	public final void onUpdate() {
		switch (this.phase) {
		// Moves down 1000 per update until posY passes 81920, then starts patrolling right at 3000
		// per update with the timer reset.
		case 0:
			this.speed = 1000;
			this.velX = 0;
			this.velY = this.speed;
			this.posY += this.velY;
			if (this.posY > 81920) {
				// Parts 0, 3 and 4 lose flag 8 and the rest lose flag 4; those same three parts
				// are later given state 8 and lose flag 4 when their phase comes.
				this.units[0].removeFlag(8);
				this.units[1].removeFlag(4);
				this.units[2].removeFlag(4);
				this.units[3].removeFlag(8);
				this.units[4].removeFlag(8);
				this.units[5].removeFlag(4);
				this.units[6].removeFlag(4);
				this.units[7].removeFlag(4);
				this.speed = 3000;
				this.velX = this.speed;
				this.velY = 0;
				this.leftBound = 71680;
				this.rightBound = 174080;
				this.phase = 1;
				this.timer = 0;
			}
			break;
		case 1:
			// Position changes before the bound check, so the boss can pass a bound by up to one
			// step before turning. velX is rebuilt from speed at each turn, which is why a speed
			// change takes effect only at the next bound.
			this.posX += this.velX;
			if (this.posX > this.rightBound) {
				this.velX = -this.speed;
			} else if (this.posX < this.leftBound) {
				this.velX = this.speed;
			}
			runScript(wavePatternsA, 100);
			break;
		case 2:
			// Same patrol as phase 1, normally at 1000: part 7 lowers only speed, so the current
			// velX of ±3000 lasts until the next turn.
			this.posX += this.velX;
			if (this.posX > this.rightBound) {
				this.velX = -this.speed;
			} else if (this.posX < this.leftBound) {
				this.velX = this.speed;
			}
			runScript(wavePatternsB, 75);
			break;
		case 3:
			// Distance is checked before moving so the last step lands exactly on 122880. For
			// example, at speed 1000 starting from 125500 the boss steps to 124500, then 123500,
			// is now within 1000, and snaps. velX comes from checkSweepTransition.
			if (Math.abs(this.posX - 122880) > this.speed) {
				this.posX += this.velX;
			} else {
				this.posX = 122880;
				this.phase = 4;
			}
			break;
		case 4:
			// Phases 4 and 5 hold position and only run their tables.
			runScript(sweepPatterns, 50);
			break;
		case 5:
			runScript(finalPatterns, 30);
			break;
		}
	}

	public final void onFinish() {
		// Each call moves the boss by (1000, 2000) and spawns one effect at a random offset. 40960
		// is half of 81920, so the vertical offset spans ±40960 as long as random(n) stays between
		// 0 and n.
		int effectX = MathUtil.random(92160);
		int effectY = 40960 - MathUtil.random(81920);
		// Even timer values put the effect to the left, odd ones to the right.
		if (this.timer % 2 == 0) {
			effectX = -effectX;
		}
		this.posX += 1000;
		this.posY += 2000;
		BattleScreen.instance.effects.spawn(0, (byte)2, this.posX + effectX, this.posY + effectY);
		++this.timer;
		// After more than 20 calls the sequence ends with a shake, state 1 and a burst of ten more
		// effects.
		if (this.timer > 20) {
			BattleScreen.instance.shake(8, 2);
			setState(1);
			// Spawn 10 effects spread around the boss
			for (int i = 0; i < 10; ++i) {
				int rx = MathUtil.random(97280);
				int ry = 35840 - MathUtil.random(71680);
				if (i % 2 == 0) {
					rx = -rx;
				}
				// The drift is also applied inside the loop, so the tenth effect is placed from a
				// position 10000 right of and 20000 below where the burst began.
				this.posX += 1000;
				this.posY += 2000;
				// i >> 1 makes the first spawn argument 0, 0, 1, 1, 2, 2, 3, 3, 4, 4.
				BattleScreen.instance.effects.spawn(i >> 1, (byte)2, this.posX + rx, this.posY + ry);
			}
		} else if (this.timer > 15) {
			// When the timer reaches 16 to 20 a second effect is added. The timer has already been
			// incremented, so an odd value here matches an even value above, and both effects land
			// on the same side.
			int rx = MathUtil.random(97280);
			int ry = 35840 - MathUtil.random(71680);
			if (this.timer % 2 != 0) {
				rx = -rx;
			}
			BattleScreen.instance.effects.spawn(0, (byte)2, this.posX + rx, this.posY + ry);
		}
	}

	/**
	 * Eight rows of six values, matching the eight part indexes 0 to 7 that onUnitReady handles.
	 */
	public final int[][] buildSpriteData() {
		return new int[][] { { 105, 0, 105, 0, 14, 88 }, { 0, 18, 0, 24, 70, 24 }, { 152, 18, 154, 24, 70, 24 },
			{ 88, 28, 88, 28, 17, 25 }, { 119, 28, 119, 28, 17, 25 }, { 69, 14, 71, 14, 18, 67 },
			{ 133, 14, 135, 14, 18, 67 }, { 76, 88, 76, 88, 72, 20 } };
	}

	/**
	 * The constructor halves the first column for hp on the first stage; e.g. parts 5 and 6 hold
	 * 60000 and start at 30000.
	 */
	public final int[][] buildSpriteSizes() {
		return new int[][] { { 40000, 100 }, { 44000, 70 }, { 44000, 70 }, { 30000, 50 }, { 30000, 50 },
			{ 60000, 60 }, { 60000, 60 }, { 80000, 80 } };
	}

	/**
	 * Thirteen offset pairs, mostly mirrored about x = 0, such as (-17, -13) and (17, -13).
	 */
	public final int[][] buildHitOffsets() {
		return new int[][] { { 1, -16 }, { 1, -25 }, { 1, -34 }, { -73, -2 }, { -55, 0 }, { 74, -2 },
			{ 55, 0 }, { -17, -13 }, { 17, -13 }, { -32, 13 }, { 32, 13 }, { -14, 50 }, { 14, 50 } };
	}

	/**
	 * Every case shakes the screen and puts the part in state 1; cases 1 to 7 also spawn effects
	 * around the part. units[idx] is read before the switch, so an index outside the array throws
	 * rather than being ignored.
	 */
	public final void onUnitReady(int idx) {
		EffectTable effects = BattleScreen.instance.effects;
		Actor unit = this.units[idx];
		switch (idx) {
		case 0:
			// Part 0 ends the fight: the boss takes state 2, and timer, the counter onFinish
			// advances, starts again from 0.
			BattleScreen.instance.shake(8, 1);
			unit.setState(1);
			setState(2);
			this.timer = 0;
			break;
		case 1:
			effects.spawn(0, (byte)2, unit.posX + 15000, unit.posY - 5000);
			effects.spawn(3, (byte)2, unit.posX - 20000, unit.posY + 2000);
			BattleScreen.instance.shake(8, 1);
			unit.setState(1);
			checkSweepTransition();
			break;
		case 2:
			effects.spawn(0, (byte)2, unit.posX - 15000, unit.posY - 5000);
			effects.spawn(3, (byte)2, unit.posX + 20000, unit.posY + 5000);
			BattleScreen.instance.shake(8, 1);
			unit.setState(1);
			checkSweepTransition();
			break;
		case 3:
			effects.spawn(0, (byte)1, unit.posX, unit.posY);
			BattleScreen.instance.shake(8, 1);
			unit.setState(1);
			triggerFinalAttack();
			break;
		case 4:
			effects.spawn(0, (byte)1, unit.posX, unit.posY);
			BattleScreen.instance.shake(8, 1);
			unit.setState(1);
			triggerFinalAttack();
			break;
		case 5:
			effects.spawn(0, (byte)2, unit.posX + 5000, unit.posY - 15000);
			effects.spawn(0, (byte)2, unit.posX - 5000, unit.posY + 20000);
			BattleScreen.instance.shake(8, 1);
			unit.setState(1);
			checkSweepTransition();
			break;
		case 6:
			effects.spawn(0, (byte)2, unit.posX + 5000, unit.posY - 15000);
			effects.spawn(0, (byte)2, unit.posX - 5000, unit.posY + 20000);
			BattleScreen.instance.shake(8, 1);
			unit.setState(1);
			checkSweepTransition();
			break;
		case 7:
			effects.spawn(0, (byte)2, unit.posX - 15000, unit.posY - 5000);
			effects.spawn(2, (byte)2, unit.posX + 20000, unit.posY + 5000);
			BattleScreen.instance.shake(8, 1);
			unit.setState(1);
			// Acts only before phase 3: part 7 drops speed to 1000 and moves phase 1 to 2. After
			// that it changes nothing.
			if (this.phase < 3) {
				this.speed = 1000;
				this.phase = 2;
			}
			break;
		}
	}

	/**
	 * Starts phase 3 on the call that finds flag 1 on all four of parts 1, 2, 5 and 6; earlier
	 * calls do nothing. It readies parts 3 and 4 and heads toward 122880 from whichever side the
	 * boss is on, at the current speed, which is 1000 after part 7 and otherwise still 3000.
	 */
	private void checkSweepTransition() {
		boolean allChildrenReady = this.units[1].hasFlag(1) && this.units[2].hasFlag(1) && this.units[5].hasFlag(1) && this.units[6].hasFlag(1);
		if (allChildrenReady) {
			this.units[3].setState(8);
			this.units[3].removeFlag(4);
			this.units[4].setState(8);
			this.units[4].removeFlag(4);
			this.velY = 0;
			if (this.posX > 122880) {
				this.velX = -this.speed;
			} else {
				this.velX = this.speed;
			}
			this.phase = 3;
		}
	}

	/**
	 * Enters phase 5 once parts 3 and 4 are both ready, readying part 0 the same way parts 3 and 4
	 * were readied for phase 3.
	 */
	private void triggerFinalAttack() {
		if (areBothReady(3, 4)) {
			this.units[0].setState(8);
			this.units[0].removeFlag(4);
			this.phase = 5;
		}
	}
}
