package unnamed;

import javax.microedition.lcdui.Graphics;

import zh.system.GameMIDlet;

/**
 * 玩家可拾取的道具
 */
public final class PlayerItem extends SpriteLogic {

	public static final int[][] itemTable;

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
		hitBox = new IconSprite(null, 0, 0, 5, 5);
	}

	public final void onInit(final Actor b) {
		b.renderable = sprite;
		switch (typeId) {
		case 0:
			b.speed = 3000;
			b.velY = -b.speed;
			b.velX = 0;
			b.paramX = 0;
			b.accel = 500;
			b.paramY = 3500;
			b.score = 50;
			break;
		case 1:
		case 2:
			b.speed = 3000;
			b.velY = b.speed;
			b.velX = 0;
			break;
		case 3:
		case 4:
		case 5:
		case 6:
			// 随机方向，角度在 20~160 或 200~340 之间
			b.speed = 3000;
			b.angle = MathUtil.random(140) + 20;
			if(MathUtil.random(2) != 0){
				b.angle = 360 - b.angle;
			}
			b.velX = MathUtil.sin(b.angle) * b.speed >> 10;
			b.velY = MathUtil.cos(b.angle) * b.speed >> 10;
			b.timer = 300;
			break;
		default:
			break;
		}
		b.setState(8);
		b.setState(4);
	}

	public final void onTick(final Actor b) {
		if (b.hasFlag(2)) {
			// 取得后，播放取得效果
			if (b.maxTimer == 0) {
				b.renderable = hitBox;
				BattleScreen.instance.effects.spawn(0, (byte) 3, b.posX,
						b.posY);
			}
			// 计时
			++b.maxTimer;
			if (b.maxTimer > 10) {
				b.setState(1);
			}
		} else {
			switch (typeId) {
		case 0:
			if (waiting) {
				b.speed = 12000;
				this.setHomingVelocity(b, 0);
				b.posX += b.velX;
				b.posY += b.velY;
			} else {
				if (b.velY < b.paramY)
					b.velY += b.accel;
				b.posX += b.velX;
				b.posY += b.velY;
				if (b.posY > maxY) {
					b.setState(1);
				}
			}
			break;
		case 1:
		case 2:
			b.posX += b.velX;
			b.posY += b.velY;
			if (b.posY > maxY) {
				b.setState(1);
			}
			break;
		case 3:
		case 4:
		case 5:
			BossController dr;
			if(typeId == 5 && (dr = BattleScreen.instance.heroAI).shotLevel >= dr.maxShotLevel){
				b.attach(BattleScreen.instance.getUnitDriver(200));
				b.velY = 0;
				BattleScreen.instance.effects.spawn(0, (byte) 3, b.posX, b.posY);
				return;
			}
		case 6:
			// 计时结束前碰到边界反弹，结束后出界即移除
			b.posX += b.velX;
			b.posY += b.velY;
			--b.timer;
			if(b.timer <= 0){
				if(b.posX < minX || b.posX > maxX || b.posY < minY || b.posY > maxY){
					b.setState(1);
				}
			} else {
				if(b.posX < minX || b.posX > maxX){
					b.velX = -b.velX;
					b.posX += b.velX;
				} else if(b.posY < minY || b.posY > maxY){
					b.velY = -b.velY;
					b.posY += b.velY;
				}
			}
			break;
		default:
			break;
		}

		}
	}

	public final void onRemove(Actor b) {
		b.payload = null;
	}

	public final void drawActor(Graphics g, Actor b, int cx, int cy) {
		if (b.hasFlag(2) || b.payload != null) {
			g.setFont(Fonts.smallFont);
			g.setColor((b.maxTimer % 2) == 0 ? 0xff0000 : 0x0000ff);
			String txt;
			try {
				txt = (String) b.payload;
			} catch (final ClassCastException e) {
				return;
			}
			g.drawString(txt, (b.posX >> 10) + cx, (b.posY >> 10) + cy, Graphics.BOTTOM | Graphics.HCENTER);
		}
	}

	public final void handleCollision(Actor b, Actor target, int damage) {
		if (target == BattleScreen.instance.heroUnit && !b.hasFlag(2)) {
			b.setState(2);
			BossController dr = BattleScreen.instance.heroAI;
			switch (typeId) {
				case 0:
					Difficulty.getInstance().coins += b.score;
					b.payload = String.valueOf(b.score);
					break;
				case 1:
					System.out.println("dr.level = " + dr.shotLevel);
					if(dr.shotLevel < dr.maxShotLevel){
						System.out.println("abababdfa");
						++dr.shotLevel;
						b.payload = GameData.shopItems[1];
					} else if (dr.shotLevel >= dr.maxShotLevel) {
						// 如果最高等级 得分1000
						Difficulty.getInstance().coins += 1000;
						b.payload = String.valueOf(1000);
					} else if(dr.flashTimer > 0){
						dr.flashTimer = -1;
					}
					break;
				case 2:
					target.hp = target.maxHp;
					break;
				case 3:
					Difficulty.getInstance().bullets++;
					break;
				case 4:
					UnitList bullets = b.manager.enemyShots;
					for (int i = 0; i < bullets.count; ++i) {
						if (!bullets.units[i].hasFlag(3)) {
							bullets.units[i].setState(2);
						}
						b.manager.pickups.createUnit(bullets.units[i].posX, bullets.units[i].posY, null, BattleScreen.instance.getUnitDriver(200));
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
					target.hp += target.maxHp >> 2;
					if (target.hp > target.maxHp) {
						target.hp = target.maxHp;
					}
					break;
			}
			if (typeId > 1) {
				b.payload = GameData.shopItems[typeId];
			}
			b.maxTimer = 0;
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
