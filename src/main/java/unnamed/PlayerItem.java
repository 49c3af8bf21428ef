/*
 * Controls one kind of battle pickup. The constructor picks a sprite row from itemTable by type
 * id, and onInit sets the starting motion. onTick moves the item each tick, and handleCollision
 * applies the reward when the hero touches it. After pickup the item shows the text in payload for
 * about ten ticks, counted by maxTimer. Positions are fixed point with 10 fractional bits, which
 * is why drawActor shifts them right by 10 to get pixels.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import zh.system.GameMIDlet;

/**
 * 玩家可拾取的道具
 */
public final class PlayerItem extends SpriteLogic {

	/**
	 * Rows are indexed by type id. Column 0 names the image file n.png, columns 1 and 2 go to
	 * FrameImages, and columns 3 to 6 go to SpriteNode.
	 */
	public static final int[][] itemTable;

	/**
	 * Nothing in this class sets this false, so type 0 always takes the homing branch in onTick.
	 */
	private boolean waiting = true;
	private SpriteNode sprite;
	private IconSprite hitBox;
	private byte typeId;

	public PlayerItem(byte typeId, ImageCache resLoader) {
		this.typeId = typeId;
		if (typeId >= itemTable.length) {
			GameMIDlet.cout("[PlrItem.constructor()] type id out of index");
		}
		final int[] cfg = itemTable[typeId];
		sprite = new SpriteNode( new FrameImages(resLoader.getImage(cfg[0] + ".png"), cfg[1], cfg[2])
			, cfg[3], cfg[4], cfg[5], cfg[6]);
		// A 5x5 IconSprite with no image, swapped in as the renderable once the item is taken.
		hitBox = new IconSprite(null, 0, 0, 5, 5);
	}

	public final void onInit(final Actor item) {
		item.renderable = sprite;
		switch (typeId) {
		case 0:
			item.speed = 3000;
			item.velY = -item.speed;
			item.velX = 0;
			item.paramX = 0;
			item.accel = 500;
			item.paramY = 3500;
			item.score = 50;
			break;
		case 1:
		case 2:
			item.speed = 3000;
			item.velY = item.speed;
			item.velX = 0;
			break;
		case 3:
		case 4:
		case 5:
		case 6:
			// 随机方向，角度在 20~160 或 200~340 之间
			item.speed = 3000;
			item.angle = MathUtil.random(140) + 20;
			if(MathUtil.random(2) != 0){
				item.angle = 360 - item.angle;
			}
			item.velX = MathUtil.sin(item.angle) * item.speed >> 10;
			item.velY = MathUtil.cos(item.angle) * item.speed >> 10;
			item.timer = 300;
			break;
		default:
			break;
		}
		item.setState(8);
		item.setState(4);
	}

	public final void onTick(final Actor item) {
		if (item.hasFlag(2)) {
			// 取得后，播放取得效果
			if (item.maxTimer == 0) {
				item.renderable = hitBox;
				BattleScreen.instance.effects.spawn(0, (byte) 3, item.posX,
						item.posY);
			}
			// 计时
			++item.maxTimer;
			if (item.maxTimer > 10) {
				item.setState(1);
			}
		} else {
			switch (typeId) {
		case 0:
			if (waiting) {
				item.speed = 12000;
				this.setHomingVelocity(item, 0);
				item.posX += item.velX;
				item.posY += item.velY;
			} else {
				if (item.velY < item.paramY)
					item.velY += item.accel;
				item.posX += item.velX;
				item.posY += item.velY;
				if (item.posY > maxY) {
					item.setState(1);
				}
			}
			break;
		case 1:
		case 2:
			item.posX += item.velX;
			item.posY += item.velY;
			if (item.posY > maxY) {
				item.setState(1);
			}
			break;
		case 3:
		case 4:
		case 5:
			BossController dr = BattleScreen.instance.heroAI;
			// A fire-power item arriving when the hero is already at max shot level is handed to
			// unit driver 200 and stops here. Otherwise it falls through into the case 6 movement,
			// as types 3 and 4 always do.
			if(typeId == 5 && dr.shotLevel >= dr.maxShotLevel){
				item.attach(BattleScreen.instance.getUnitDriver(200));
				item.velY = 0;
				BattleScreen.instance.effects.spawn(0, (byte) 3, item.posX, item.posY);
				return;
			}
		case 6:
			// 计时结束前碰到边界反弹，结束后出界即移除
			item.posX += item.velX;
			item.posY += item.velY;
			--item.timer;
			if(item.timer <= 0){
				if(item.posX < minX || item.posX > maxX || item.posY < minY || item.posY > maxY){
					item.setState(1);
				}
			} else {
				// X is tested first, so on a tick that flips X, Y is left unchecked until the next
				// tick.
				if(item.posX < minX || item.posX > maxX){
					item.velX = -item.velX;
					item.posX += item.velX;
				} else if(item.posY < minY || item.posY > maxY){
					item.velY = -item.velY;
					item.posY += item.velY;
				}
			}
			break;
		default:
			break;
		}

		}
	}

	public final void onRemove(Actor item) {
		item.payload = null;
	}

	public final void drawActor(Graphics g, Actor item, int cx, int cy) {
		// Colour alternates red and blue with the parity of maxTimer. A payload that is not a
		// String draws nothing.
		if (item.hasFlag(2) || item.payload != null) {
			g.setFont(Fonts.smallFont);
			g.setColor((item.maxTimer % 2) == 0 ? 0xff0000 : 0x0000ff);
			String txt;
			try {
				txt = (String) item.payload;
			} catch (final ClassCastException e) {
				return;
			}
			g.drawString(txt, (item.posX >> 10) + cx, (item.posY >> 10) + cy, Graphics.BOTTOM | Graphics.HCENTER);
		}
	}

	public final void handleCollision(Actor item, Actor target, int damage) {
		// Only the hero collects, and only an item without flag 2, so one pickup pays out once.
		if (target == BattleScreen.instance.heroUnit && !item.hasFlag(2)) {
			item.setState(2);
			BossController dr = BattleScreen.instance.heroAI;
			switch (typeId) {
				case 0:
					Difficulty.getInstance().coins += item.score;
					item.payload = String.valueOf(item.score);
					break;
				case 1:
					System.out.println("dr.level = " + dr.shotLevel);
					if(dr.shotLevel < dr.maxShotLevel){
						System.out.println("abababdfa");
						++dr.shotLevel;
						item.payload = GameData.shopItems[1];
					} else if (dr.shotLevel >= dr.maxShotLevel) {
						// 如果最高等级 得分1000
						Difficulty.getInstance().coins += 1000;
						item.payload = String.valueOf(1000);
					} else if(dr.flashTimer > 0){
						dr.flashTimer = -1;
					}
					break;
				case 2:
					target.hp = target.maxHp;
					break;
				case 3:
					Difficulty.getInstance().radiationCount++;
					break;
				case 4:
					UnitList bullets = item.manager.enemyShots;
					for (int i = 0; i < bullets.count; ++i) {
						if (!bullets.units[i].hasFlag(3)) {
							bullets.units[i].setState(2);
						}
						// Runs for every enemy shot, including those with flag 3, and places a
						// driver-200 pickup at each shot's position.
						item.manager.pickups.createUnit(bullets.units[i].posX, bullets.units[i].posY, null, BattleScreen.instance.getUnitDriver(200));
					}
					break;
				case 5:
					if(dr.flashTimer > 0){
						dr.flashTimer = 200;
					}
					if (dr.shotLevel < dr.maxShotLevel) {
						++dr.shotLevel;
						dr.flashTimer = 200;
					}
					break;
				case 6:
					// Heals a quarter of maxHp, capped at maxHp: with maxHp 100 and hp 90 the sum
					// is 115, clamped to 100.
					target.hp += target.maxHp >> 2;
					if (target.hp > target.maxHp) {
						target.hp = target.maxHp;
					}
					break;
			}
			// Types 2 to 6 show their shop name, e.g. type 3 shows 超杀辐射. Types 0 and 1 keep the
			// label set in their case.
			if (typeId > 1) {
				item.payload = GameData.shopItems[typeId];
			}
			// Restarts the tick count that onTick uses for the pickup effect and removal.
			item.maxTimer = 0;
		}
	}

	static {
		// {图片编号, 帧数, 帧间隔, 以及 SpriteNode 的四个参数}
		itemTable = new int[][]{
				{380, 7, 1, -4, -3, 10, 10}
				, {381, 8, 1, -4, -8, 10, 10}
				, {382, 1, 1, -6, -6, 10, 10}
				, {383, 6, 1, -4, -8, 10, 10}
				, {384, 6, 1, -11, -10, 10, 10}
				, {385, 8, 1, -4, -7, 10, 10}
				, {386, 6, 1, -6, -6, 10, 10}
		};
	}
}
