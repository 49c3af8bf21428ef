package unnamed;

import javax.microedition.lcdui.Graphics;

import zh.system.GameMIDlet;

/**
 * 玩家可拾取的道具
 */
public final class PlayerItem extends Actor {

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

	public final void onUpdate(final Bullet b) {
		b.sprite = sprite;
		switch (typeId) {
		case 0:
			b.speed = 3000;
			b.vy = -b.speed;
			b.vx = 0;
			b.accelX = 0;
			b.accel = 500;
			b.maxSpeed = 3500;
			b.score = 50;
			break;
		case 1:
		case 2:
			b.speed = 3000;
			b.vy = b.speed;
			b.vx = 0;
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
			b.vx = MathUtil.sin(b.angle) * b.speed >> 10;
			b.vy = MathUtil.cos(b.angle) * b.speed >> 10;
			b.timer = 300;
			break;
		default:
			break;
		}
		b.setFlag(8);
		b.setFlag(4);
	}

	public final void onDestroy(final Bullet b) {
		if (b.hasFlag(2)) {
			// 取得后，播放取得效果
			if (b.counter == 0) {
				b.sprite = hitBox;
				App.instance.effects.spawnEffect(0, (byte) 3, b.x,
						b.y);
			}
			// 计时
			++b.counter;
			if (b.counter > 10) {
				b.setFlag(1);
			}
		} else {
			switch (typeId) {
		case 0:
			if (waiting) {
				b.speed = 12000;
				this.setHomingVelocity(b, 0);
				b.x += b.vx;
				b.y += b.vy;
			} else {
				if (b.vy < b.maxSpeed)
					b.vy += b.accel;
				b.x += b.vx;
				b.y += b.vy;
				if (b.y > maxY) {
					b.setFlag(1);
				}
			}
			break;
		case 1:
			b.x += b.vx;
			b.y += b.vy;
			if (b.y > maxY) {
				b.setFlag(1);
			}
			break;
		case 3:
		case 4:
		case 5:
			BossController dr;
			if(typeId == 5 && (dr = App.instance.heroAI).shotLevel >= dr.maxShotLevel){
				b.setDriver(App.instance.getUnitDriver(200));
				b.vy = 0;
				App.instance.effects.spawnEffect(0, (byte) 3, b.x, b.y);
				return;
			}
		case 6:
			// 计时结束前碰到边界反弹，结束后出界即移除
			b.x += b.vx;
			b.y += b.vy;
			--b.timer;
			if(b.timer <= 0){
				if(b.x < minX || b.x > maxX || b.y < minY || b.y > maxY){
					b.setFlag(1);
				}
			} else {
				if(b.x < minX || b.x > maxX){
					b.vx = -b.vx;
					b.x += b.vx;
				} else if(b.y < minY || b.y > maxY){
					b.vy = -b.vy;
					b.y += b.vy;
				}
			}
			break;
		default:
			break;
		}

		}
	}

	public final void onCollide(Bullet b) {
		b.text = null;
	}

	public final void drawLabel(Graphics g, Bullet b, int cx, int cy) {
		if (b.hasFlag(2) || b.text != null) {
			g.setFont(Fonts.smallFont);
			g.setColor((b.counter % 2) == 0 ? 0xff0000 : 0x0000ff);
			String txt;
			try {
				txt = (String) b.text;
			} catch (final ClassCastException e) {
				return;
			}
			g.drawString(txt, (b.x >> 10) + cx, (b.y >> 10) + cy, Graphics.BOTTOM | Graphics.HCENTER);
		}
	}

	public final void onHit(Bullet b, Bullet target) {
		if (target == App.instance.heroUnit && !b.hasFlag(2)) {
			b.setFlag(2);
			BossController dr = App.instance.heroAI;
			switch (typeId) {
				case 0:
					Difficulty.getInstance().coins += b.score;
					b.text = String.valueOf(b.score);
					break;
				case 1:
					System.out.println("dr.level = " + dr.shotLevel);
					if(dr.shotLevel < dr.maxShotLevel){
						System.out.println("abababdfa");
						++dr.shotLevel;
						b.text = GameData.shopItems[1];
					} else if (dr.shotLevel >= dr.maxShotLevel) {
						// 如果最高等级 得分1000
						Difficulty.getInstance().coins += 1000;
						b.text = String.valueOf(1000);
					} else if(dr.flashTimer > 0){
						dr.flashTimer = -1;
					}
					break;
				case 2:
					target.health = target.maxHealth;
					break;
				case 3:
					Difficulty.getInstance().bullets++;
					break;
				case 4:
					BulletList bullets = b.world.bullets;
					for (int i = 0; i < bullets.count; ++i) {
						if (!bullets.units[i].hasFlag(3)) {
							bullets.units[i].setFlag(2);
						}
						b.world.effects.spawnEffect(bullets.units[i].x, bullets.units[i].y, null, App.instance.getUnitDriver(200));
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
					target.health += target.maxHealth >> 2;
					if (target.health > target.maxHealth) {
						target.health = target.maxHealth;
					}
					break;
			}
			if (typeId > 1) {
				b.text = GameData.shopItems[typeId];
			}
			b.counter = 0;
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
