/*
 * Runs one story chapter: it loads the chapter's script archive in stages, splits it into named
 * blocks of command rows, then steps through those rows one per frame, and a small mini-game where
 * the coin total is bet on a card comparison. update() advances a single state byte (the loading
 * stages, script dispatch, dialog, portrait slides, choices, the card game, subtitles, scene
 * changes and a closing fade). paint() draws whatever that state shows. The two methods share the
 * scroll, counter and timer fields, whose meaning changes with the state. pointerPressed turns
 * taps into the same selection and confirm actions the keys trigger, sometimes by injecting key
 * code -5.
 */
package unnamed;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import zh.system.GameMIDlet;

public final class StoryScene extends Screen implements PointerListener {
	private final int chapter;
	/**
	 * Rows of the running block; row[0] is the command word and the rest are its arguments, and
	 * scriptLine indexes the next row to run.
	 */
	private String[][] currentScript;
	/**
	 * Block name to String[][] rows; rows before the first "[name]" header are stored under
	 * "normalscriptname", which is also the block that runs first.
	 */
	private Hashtable scripts;
	private int scriptLine;
	/**
	 * Loading stage rather than a true percentage: it moves 0, 10, 60, 70, 80, 100, one stage per
	 * update, so the loading screen repaints between the slow steps.
	 */
	private int loadPercent;
	private TextPager dialog;
	private ImageFrames portrait;
	private String speakerName;
	private String[] choices;
	private int choiceIndex;
	/**
	 * 0 loading, 1 start, 11 dispatch next row, 13 dialog, 14 portrait slide out, 15 slide in, 16
	 * card game, 17 block choice, 18 scene load, 19 subtitles, 20 box grow, 21 fade to the next
	 * chapter.
	 */
	private byte state;
	private int timer;
	private Image background;
	private int shakeTimer;
	/**
	 * Shake offsets come from row 1 of the ShakeOffsets tables and are indexed by shakeTimer
	 * modulo their length, so any timer value stays in range.
	 */
	private int[] shakeX = ShakeOffsets.xOffsets[1];
	private int[] shakeY = ShakeOffsets.yOffsets[1];
	private PixelBuffer fader;
	/**
	 * Slots 0 to 3 are the upper row and slots 4 to 7 the lower row; values come from
	 * shuffleCards, and 0 means an empty slot there.
	 */
	private byte[] cards = new byte[8];
	/**
	 * Upper-row slot drawn face down (frame 0) while the rest of that row shows, or -1 for none.
	 */
	private byte pickedCard;
	/**
	 * Lower-row slot turned over by the player's pick (choiceIndex + 4), or -1 for none.
	 */
	private byte rivalCard;
	private boolean playerWon;
	private FrameImages cardSheet;
	private byte gamblePhase;
	private int[] goldBar;
	private String sceneImageName;
	private String[] subtitleLines;
	/**
	 * baseY, counter and scrollPos are shared scratch values: slide step, frame count and portrait
	 * x for MOVEIN/MOVEOUT, line reveal and fade timing for SUBTITLE, and fade length for GOTO.
	 */
	private int baseY;
	private int subtitleColor;
	private int counter;
	private int scrollPos;
	private byte gotoChapter;
	private final String[] playerNames;
	private int waitFrames;
	private Font dialogFont;
	private final String archiveName;

	/**
	 * Only sets up the portrait, dialog pager and name table; the script itself is read later,
	 * inside update() state 0.
	 */
	public StoryScene(int chapter, String archive) {
		this.chapter = chapter;
		this.archiveName = archive;
		this.portrait = new ImageFrames(false);
		this.playerNames = new String[GameData.characterNames.length];
		this.playerNames[0] = Difficulty.getInstance().name;
		System.arraycopy(GameData.characterNames, 1, this.playerNames, 1, this.playerNames.length - 1);
		this.dialogFont = Fonts.smallFont;
		this.dialog = new TextPager(220, 78, this.dialogFont);
		this.state = 0;
	}

	public final void update() {
		switch (this.state) {
			case 0:
				//SFX 音乐 停止播放
				if (this.loadPercent == 0) {
					// Stops current sounds and runs a collection before the archive is opened, to
					// free memory for the parse.
					SoundManager.getInstance().reloadCurrent();
					SoundManager.getInstance().closeAll();
					System.gc();
					this.loadPercent = 10;
				} else if (this.loadPercent == 10) {
					// Each pass reads a command line, then pulls the lines that follow it; SAY,
					// SELECT and SUBTITLE keep pulling while nextKind() reports the same kind as
					// the command line.
					InputStream is = TextPager2.openByName("/data/ch" + this.chapter + ".gta", this.archiveName);
					ScriptReader sr = new ScriptReader(is);
					this.scripts = new Hashtable();
					int nextKind = 0;
					Vector lineBuffer = new Vector();
					String currentScriptName = "normalscriptname";
					try {
						while (true) {
							nextKind = sr.nextKind();
							String string = sr.readLine();
							// Lines starting with "##" are skipped, but the trailing skip check
							// below still runs for them.
							if (!string.startsWith("##")) {
								// SCRIPTEND stores the pending block and ends parsing; a block is
								// stored only on SCRIPTEND or when the next "[name]" header
								// arrives.
								if (string.startsWith("SCRIPTEND")) {
									String[][] sarray = new String[lineBuffer.size()][];
									for (int j = 0; j < lineBuffer.size(); j++) {
										sarray[j] = (String[]) lineBuffer.elementAt(j);
									}
									this.scripts.put(currentScriptName, sarray);
									break;
								}

								if (string.startsWith("SCENE") || string.startsWith("BGM")) {
									lineBuffer.addElement(new String[]{string, sr.readLine()});
								} else if (string.startsWith("SAY")) {
									// A SAY row becomes [SAY, speaker, emotion, text lines...],
									// with every %NAME replaced by the player's name.
									Vector vector = new Vector();
									vector.addElement(string);
									while (nextKind == sr.nextKind()) {
										vector.addElement(sr.readLine());
									}

									String[] t = new String[vector.size()];
									for (int k = 0; k < vector.size(); k++) {
										t[k] = TextPager.replaceAll((String) vector.elementAt(k), "%NAME", Difficulty.getInstance().name);
									}
									// Portrait frames for non-negative speakers are loaded here at
									// parse time, so dispatch does not load them later.
									byte frame = Byte.parseByte(t[1]);
									if (frame >= 0) {
										this.portrait.loadImage(frame);
									}
									lineBuffer.addElement(t);

								} else if (string.startsWith("SHAKE")) {
									lineBuffer.addElement(new String[]{string, sr.readLine()});
								} else if (string.startsWith("MOVEIN")) {
									lineBuffer.addElement(new String[]{string, sr.readLine(), sr.readLine()});
								} else if (string.startsWith("MOVEOUT")) {
									lineBuffer.addElement(new String[]{string});
								} else if (string.startsWith("GAMBLING") || string.startsWith("INVITE") || string.startsWith("ATTACK")) {
									lineBuffer.addElement(new String[]{string});
								} else if (string.startsWith("SELECT")) {
									Vector vector = new Vector();
									vector.addElement(string);
									while (nextKind == sr.nextKind()) {
										vector.addElement(sr.readLine());
									}

									String[] t = new String[vector.size()];
									for (int k = 0; k < vector.size(); k++) {
										t[k] = (String) vector.elementAt(k);
									}
									lineBuffer.addElement(t);

								} else if (string.startsWith("FREE") || string.startsWith("IFINVITED")) {
									lineBuffer.addElement(new String[]{string, sr.readLine()});

								} else if (string.startsWith("GOTO")) {
									// A GOTO row is [GOTO, chapter, fade frames]; the frame count
									// defaults to "2" when no second argument line follows.
									String[] t = {string, sr.readLine(), "2"};
									if (nextKind == sr.nextKind()) {
										t[2] = sr.readLine();
									}
									lineBuffer.addElement(t);

								} else if (string.startsWith("SUBTITLE")) {
									Vector vector = new Vector();
									vector.addElement(string);
									while (nextKind == sr.nextKind()) {
										vector.addElement(sr.readLine());
									}

									String[] t = new String[vector.size()];
									for (int k = 0; k < vector.size(); k++) {
										t[k] = TextPager.replaceAll((String) vector.elementAt(k), "%NAME", Difficulty.getInstance().name);
									}
									lineBuffer.addElement(t);

								} else if (string.startsWith("[")) {
									// A "[name]" header closes the current block under the
									// previous name and starts a new one; for "[intro]" the new
									// name is "intro".
									String[][] sarray = new String[lineBuffer.size()][];
									for (int j = 0; j < lineBuffer.size(); j++) {
										sarray[j] = (String[]) lineBuffer.elementAt(j);
									}
									this.scripts.put(currentScriptName, sarray);
									lineBuffer = new Vector();
									currentScriptName = string.substring(1, string.length() - 1);
								}
							}
							// After a command, one item of the same kind is skipped with skip(1).
							if (nextKind == sr.nextKind()) {
								sr.skip(1);
							}
						}
					} catch (EOFException eofe) {
					} catch (IOException ioe) {
					} finally {
						// EOF and I/O errors end the loop silently; blocks stored so far stay
						// usable.
						sr.close();
					}

					// The script map must be complete before stage 60, because that stage looks up
					// the first block to run.
					this.loadPercent = 60;
				} else if (this.loadPercent == 60) {
					this.currentScript = (String[][]) this.scripts.get("normalscriptname");
					this.scriptLine = 0;
					// Registers this screen for pointer callbacks only after the script is ready.
					this.listener = this;
					this.loadPercent = 70;
				} else if (this.loadPercent == 70) {
					new TileBackground(-1157627904);
					this.fader = new PixelBuffer();
					this.loadPercent = 80;
				} else if (this.loadPercent == 80) {
					// The collection and one-second pause run on the game thread and block it
					// while the loading screen stays up.
					System.gc();
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
					}
					this.goldBar = FrameImages.toGlyphIndices("持有金");
					this.loadPercent = 100;
				} else if (this.loadPercent == 100) {
					this.state = 1;
				}
				break;
			case 1:
				this.state = 11;
				break;
			case 11:
				// Each visit runs one row and then increments scriptLine; rows such as SHAKE, BGM
				// and FREE stay in state 11, so the next row runs on the next frame.
				String[] line = this.currentScript[this.scriptLine];
				if (line[0].startsWith("SCENE")) {
					this.sceneImageName = line[1];
					this.state = 18;
				} else if (line[0].startsWith("SAY")) {
					// line[1] is the speaker id and line[2] the emotion; the text lines start at
					// index 3.
					setSpeaker(Byte.parseByte(line[1]), Byte.parseByte(line[2]));
					String[] text = new String[line.length - 3];
					System.arraycopy(line, 3, text, 0, text.length);
					this.dialog.setText(text);
					this.state = 13;
				} else if (line[0].startsWith("SHAKE")) {
					this.shakeTimer = Integer.parseInt(line[1]);
				} else if (line[0].startsWith("BGM")) {
					if (line[1].startsWith("null")) {
						SoundManager.getInstance().reloadCurrent();
					} else {
						SoundManager.getInstance().play("/data/" + line[1] + ".mid");
					}
				} else if (line[0].startsWith("MOVEOUT")) {
					// Slide-out: the left portrait (index 0) starts at x 60 and moves -35 for
					// (60+100)/35 = 4 frames to -80; the right one goes from 180 by +35 for 4
					// frames to 320.
					if (this.portrait.currentIndex == 0) {
						this.scrollPos = 60;
						this.baseY = -35;
						this.counter = (this.scrollPos + 100) / 35;
					} else {
						this.scrollPos = 180;
						this.baseY = 35;
						this.counter = (340 - this.scrollPos) / 35;
					}

					this.state = 14;
				} else if (line[0].startsWith("MOVEIN")) {
					setSpeaker(Byte.parseByte(line[1]), Byte.parseByte(line[2]));
					if (this.portrait.currentIndex == 0) {
						this.counter = 60;
						this.baseY = 25;
						// Slide-in start: for the left side, 60 - ((160/25)+1)*25 = 60 - 175 =
						// -115, so stepping +25 lands near 60 and state 15 snaps it there; the
						// right side mirrors this from 355 toward 180.
						this.scrollPos = this.counter - ((this.counter + 100) / this.baseY + 1) * this.baseY;
					} else {
						this.counter = 180;
						this.baseY = -25;
						this.scrollPos = this.counter + ((340 - this.counter) / -this.baseY + 1) * -this.baseY;
					}
					// Clearing the pager lines keeps old text from showing while the portrait
					// moves.
					this.dialog.lines = null;
					this.state = 15;
				} else if (line[0].startsWith("GAMBLING")) {
					this.gamblePhase = 0;
					this.state = 16;
				} else if (line[0].startsWith("INVITE")) {
					Difficulty player = Difficulty.getInstance();
					// Inviting costs 9000 coins and marks the hero record with characterNames[4],
					// the value IFINVITED tests later.
					if (player.coins >= 9000) {
						player.coins -= 9000;
						Difficulty rival = Difficulty.getHero();
						rival.name = GameData.characterNames[4];
						rival.selectedIndex = 2;
					} else {
						this.currentScript = GameData.insufficientFundsScript;
						// -1 because scriptLine is incremented at the end of this case, so the
						// replacement script starts at row 0.
						this.scriptLine = -1;
					}
				} else if (line[0].startsWith("ATTACK")) {
					Difficulty player = Difficulty.getInstance();
					// A negative selectedIndex diverts to dialogScript instead of starting the
					// battle.
					if (player.selectedIndex < 0) {
						this.currentScript = GameData.dialogScript;
						this.scriptLine = -1;
					} else {
						GameMIDlet.canvas.setScreen(new BattleScreen(player.stage));
					}
				} else if (line[0].startsWith("SELECT")) {
					// SELECT arguments are block names, shown as choices; choiceIndex -1 means
					// nothing is highlighted yet.
					this.choices = new String[line.length - 1];
					System.arraycopy(line, 1, this.choices, 0, this.choices.length);
					this.choiceIndex = -1;
					this.dialog.lines = null;
					this.state = 17;
				} else if (line[0].startsWith("IFINVITED")) {
					String rivalName = Difficulty.getHero().name;
					if (rivalName != null && rivalName.equals(GameData.characterNames[4])) {
						this.currentScript = (String[][]) this.scripts.get(line[1]);
						this.scriptLine = -1;
					}
				} else if (line[0].startsWith("FREE")) {
					Difficulty.getInstance().freeCount = Byte.parseByte(line[1]);
				} else if (line[0].startsWith("GOTO")) {
					this.gotoChapter = Byte.parseByte(line[1]);
					// line[2] becomes the fade length in frames. It is used as a divisor in state
					// 21, so it needs to be above zero.
					this.scrollPos = Integer.parseInt(line[2]);
					this.counter = 0;
					this.state = 21;
				} else if (line[0].startsWith("SUBTITLE")) {
					this.subtitleLines = new String[line.length - 1];
					System.arraycopy(line, 1, this.subtitleLines, 0, this.subtitleLines.length);
					this.scrollPos = 0;
					this.counter = 0;
					this.waitFrames = 20;
					// The lines are centred on y 160 at 20 pixels each; with 3 lines, 160 - 3*20/2
					// = 130.
					this.baseY = 160 - this.subtitleLines.length * 20 / 2;
					this.state = 19;
				}
				this.scriptLine++;
				break;
			case 12:
				break;
			case 13:
				// The pager advances every frame; a confirm key then either ends the SAY, or calls
				// scrollPage or skipPage, the same three-way choice as a tap in pointerPressed.
				this.dialog.advance();
				if (GameMIDlet.canvas.isPressed(458784)) {
					GameMIDlet.canvas.clearKeys();
					if (this.dialog.reachedEnd) {
						this.state = 11;
					} else if (this.dialog.stopped) {
						this.dialog.scrollPage();
					} else {
						this.dialog.skipPage();
					}
				}
				break;
			case 14:
				// counter is read as steps left, so the slide ends on the frame it drops below
				// zero, and setSpeaker(-1, 0) then removes the portrait and the name.
				this.counter--;
				if (this.counter < 0) {
					setSpeaker((byte) -1, (byte) 0);
					this.state = 11;
				} else {
					this.scrollPos += this.baseY;
				}
				break;
			case 15:
				// The portrait moves by the step while at least one step remains, then snaps to
				// the target, so a target that is not a whole number of steps away is still
				// reached exactly.
				if (Math.abs(this.scrollPos - this.counter) >= Math.abs(this.baseY)) {
					this.scrollPos += this.baseY;
				} else {
					this.scrollPos = this.counter;
					this.state = 11;
				}
				break;
			case 16:
				// returning cases stay in the gamble; breaking ones resume the script
				switch (this.gamblePhase) {
					case 0:
						// A round needs at least 1000 coins; otherwise gambleMinScript runs from
						// row 0 (no -1 here, since the dispatch increment is bypassed).
						if (Difficulty.getInstance().coins < 1000) {
							this.currentScript = GameData.gambleMinScript;
							this.scriptLine = 0;
							this.state = 11;
							break;
						}

						this.rivalCard = -1;
						this.playerWon = false;
						this.pickedCard = -1;
						// pickedCard and rivalCard are reset first, so shuffleCards redraws all
						// eight slots.
						shuffleCards();
						// The deal lasts 9 frames; drawGambling slides cards in from x = 45 + i*50
						// + timer*(i+30), which is 315 for the first card at timer 9.
						this.timer = 9;
						this.gamblePhase++;
						this.speakerName = null;
						return;
					case 1:
						if (this.timer <= 0) {
							// One upper-row card is chosen at random to stay face down, and timer
							// -1 starts waiting for the player's pick.
							this.pickedCard = (byte) MathUtil.random(4);
							GameMIDlet.canvas.clearKeys();
							this.gamblePhase++;
							this.timer = -1;
						} else {
							this.timer--;
						}
						return;
					case 2:
						if (this.timer >= 0) {
							this.timer--;
							if (this.timer < 0) {
								this.timer = 3;
								this.gamblePhase++;
							}
						} else {
							// Left and right wrap through 4 columns: +3 mod 4 moves back one (0 to
							// 3) and +5 mod 4 moves forward one.
							if (GameMIDlet.canvas.isPressed(16400)) {
								this.choiceIndex = (this.choiceIndex + 3) % 4;
							} else if (GameMIDlet.canvas.isPressed(32832)) {
								this.choiceIndex = (this.choiceIndex + 5) % 4;
							} else if (GameMIDlet.canvas.isPressed(196640)) {
								GameMIDlet.canvas.clearKeys();
								this.timer = 4;
								// The confirmed column becomes lower-row slot column+4, and a
								// 4-frame countdown (flashing outline) runs before phase 3.
								this.rivalCard = (byte) (this.choiceIndex + 4);
							}
						}
						return;
					case 3:
						// The lower row rises from y 184+30*3 = 274 to 184 as the timer runs down.
						this.timer--;
						if (this.timer < 0) {
							this.timer = 0;
							this.choiceIndex = 0;
							this.choices = GameData.gambleTaunts;
							GameMIDlet.canvas.clearKeys();
							this.gamblePhase++;
						}
						return;
					case 4:
						if (GameMIDlet.canvas.isPressed(8448)) {
							GameMIDlet.canvas.clearKeys();
							if (this.choiceIndex < this.choices.length - 1) {
								this.choiceIndex++;
							}
						} else if (GameMIDlet.canvas.isPressed(4100)) {
							GameMIDlet.canvas.clearKeys();
							if (this.choiceIndex > 0) {
								this.choiceIndex--;
							}
						}
						if (GameMIDlet.canvas.isPressed(196640)) {
							GameMIDlet.canvas.clearKeys();
							this.timer = 0;
							// Taunt 0 is a bet that the lower row's sum beats the upper row's; any
							// other taunt bets it does not.
							if (this.choiceIndex == 0) {
								this.playerWon = true;
							}

							int rivalScore = this.cards[0] + this.cards[1] + this.cards[2] + this.cards[3];
							int playerScore = this.cards[4] + this.cards[5] + this.cards[6] + this.cards[7];
							System.out.println("Gambling Rival: " + rivalScore + "  Gambling Player: " + playerScore);
							// The player wins when the bet matches the comparison; equal sums
							// count as the lower row not winning.
							if (this.playerWon == playerScore > rivalScore) {
								// The stake is half the current coins, rounded down; 2501 coins
								// puts 1250 at stake.
								this.choiceIndex = Difficulty.getInstance().coins >> 1;
								this.choices = new String[]{GameData.gambleResults[0], GameData.gambleResults[1] + this.choiceIndex};
							} else {
								this.choiceIndex = Difficulty.getInstance().coins >> 1;
								this.choices = new String[]{GameData.gambleResults[2], GameData.gambleResults[3] + this.choiceIndex};
								// On a loss the stake is negated, so phase 5 can add it in both
								// outcomes.
								this.choiceIndex = -this.choiceIndex;
							}
							this.gamblePhase++;
						}
						return;
					case 5:
						// The timer reveals in steps: the upper row shows in full after 20 frames,
						// the lower row after 40, and the result text after 60, when confirm is
						// also accepted.
						this.timer++;
						if (this.timer == 60) {
							GameMIDlet.canvas.clearKeys();
						}
						if (this.timer <= 60) {
							return;
						}

						if (!GameMIDlet.canvas.isPressed(196640)) {
							return;
						}

						// choiceIndex still holds the signed stake from phase 4 at this point.
						Difficulty.getInstance().coins += this.choiceIndex;
						this.choiceIndex = 0;
						this.choices = GameData.gambleReplies;
						this.speakerName = GameData.characterNames[4];
						GameMIDlet.canvas.clearKeys();
						this.gamblePhase++;
						return;
					case 6:
						if (GameMIDlet.canvas.isPressed(8448)) {
							GameMIDlet.canvas.clearKeys();
							if (this.choiceIndex < this.choices.length - 1) {
								this.choiceIndex++;
							}
							return;
						}
						if (GameMIDlet.canvas.isPressed(4100)) {
							GameMIDlet.canvas.clearKeys();
							if (this.choiceIndex > 0) {
								this.choiceIndex--;
							}
							return;
						}
						if (GameMIDlet.canvas.isPressed(196640)) {
							GameMIDlet.canvas.clearKeys();
							// Any reply but the first leaves the game through the shared break and
							// resumes the script row after GAMBLING.
							if (this.choiceIndex != 0) {
								break;
							}

							if (Difficulty.getInstance().coins < 1000) {
								this.currentScript = GameData.gambleMinScript;
								this.scriptLine = 0;
								this.state = 11;
								break;
							}

							// Replaying restarts at phase 0, which deals a fresh round.
							this.gamblePhase = 0;
							return;
						}
						return;
					default:
						return;
				}
				this.state = 11;
				break;
			case 17:
				if (GameMIDlet.canvas.isPressed(8448)) {
					GameMIDlet.canvas.clearKeys();
					if (this.choiceIndex < this.choices.length - 1) {
						this.choiceIndex++;
					}
				} else if (GameMIDlet.canvas.isPressed(4100)) {
					GameMIDlet.canvas.clearKeys();
					if (this.choiceIndex > 0) {
						this.choiceIndex--;
					}
				}
				if (GameMIDlet.canvas.isPressed(196640)) {
					GameMIDlet.canvas.clearKeys();
					// Confirm does nothing until a row is highlighted; the chosen row's name
					// selects the next block, which starts at row 0.
					if (this.choiceIndex >= 0 && this.choiceIndex < this.choices.length) {
						this.scriptLine = 0;
						this.currentScript = (String[][]) this.scripts.get(this.choices[this.choiceIndex]);
						this.state = 11;
					}
				}
				break;
			case 18:
				System.gc();
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
				}
				// A name that is empty or starts with "null" clears the background. A load that
				// throws keeps the previous image.
				if (this.sceneImageName != null && this.sceneImageName.length() != 0 && !this.sceneImageName.startsWith("null")) {
					try {
						this.background = ImageCache.loadImage("/img/" + this.sceneImageName + ".png");
					} catch (Exception e) {
					}
					this.sceneImageName = null;
				} else {
					this.background = null;
				}
				// State 20 then grows the dialog box; at waitFrames 5 it is 230*5/10*2 = 230 wide
				// and 82*5/10*2 = 82 tall, exactly the box drawn by drawDialogBox.
				this.waitFrames = 0;
				this.state = 20;
				break;
			case 19:
				if (this.waitFrames > 0) {
					this.waitFrames--;
				} else if (this.scrollPos < this.subtitleLines.length) {
					this.counter++;
					this.counter++;
					if (this.counter >= 32) {
						this.scrollPos++;
						if (this.scrollPos < this.subtitleLines.length) {
							this.counter = 0;
						}
					}
					int subtitlePulse = 255 * (this.counter > 32 ? 32 : this.counter) / 32;
					this.subtitleColor = subtitlePulse + (subtitlePulse << 8) + (subtitlePulse << 16);
				} else {
					// After the last line, counter continues from 32: text holds at full
					// brightness until 60, then fades over 20 frames, (80-60)*255/20 = 255 down to
					// 0 at 80, and then the script resumes.
					this.subtitleColor = 16777215;
					this.counter++;
					if (this.counter >= 60) {
						int subtitlePulse = (80 - this.counter) * 255 / 20;
						this.subtitleColor = subtitlePulse + (subtitlePulse << 8) + (subtitlePulse << 16);
						if (this.subtitleColor == 0) {
							this.state = 11;
						}
					}
				}
				break;
			case 20:
				this.waitFrames++;
				// The box grows over frames 1 to 5, and dispatch resumes once waitFrames reaches
				// 6.
				if (this.waitFrames > 5) {
					this.state = 11;
				}
				break;
			case 21:
				// With the default length 2, alpha goes 127 then 255, holds one more frame, and
				// the next chapter's GameScreen starts on the frame after that.
				if (this.counter > this.scrollPos) {
					GameMIDlet.canvas.setScreen(new GameScreen(this.gotoChapter));
				} else {
					this.counter++;
					int alpha = 255 * (this.counter > this.scrollPos ? this.scrollPos : this.counter) / this.scrollPos;
					this.fader.fill(alpha << 24);
				}
				break;
		}
	}

	/**
	 * Ids 0 to 5 name a character. Any other id shows no name when emotion is 0 and "???"
	 * otherwise.
	 */
	private void setSpeaker(byte id, byte emotion) {
		this.portrait.setState(id, emotion);
		switch (id) {
			case 0:
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
				this.speakerName = GameData.characterNames[id];
				return;
			default:
				this.speakerName = emotion == 0 ? null : "???";
				return;
		}
	}

	public final void paint(Graphics g) {
		switch (this.state) {
			case 0:
				LightningEffect.fillScreen(g, 0);
				g.setColor(16777215);
				g.setFont(Fonts.smallFont);
				// Shows the stage value from loadPercent as the loading figure.
				g.drawString("载入中 " + loadPercent + "%", 120, 310, Graphics.BOTTOM | Graphics.HCENTER);
				break;
			case 13:
				drawBackground(g);
				drawDialogBox(g);
				this.dialog.paint(g, 10, 246);
				break;
			case 14:
				drawBackground(g);
				drawDialogBox(g);
				this.dialog.paint(g, 10, 246);
				break;
			case 15:
				drawBackground(g);
				drawDialogBox(g);
				break;
			case 16:
				drawBackground(g);
				drawDialogBox(g);
				g.setColor(3368235);
				g.fillRect(120, 20, 110, 20);
				g.setColor(16777215);
				FrameImages.drawGlyphs(g, this.goldBar, 3, 121 + 4, 20 + 4 + 6, Graphics.VCENTER | Graphics.LEFT);
				FrameImages.drawNumber(g, Difficulty.getInstance().coins, 225, 30);
				LightningEffect.drawFramedRect(g, 120, 20, 110, 20);
				drawGambling(g);
				break;
			case 17:
				drawBackground(g);
				drawDialogBox(g);
				drawChoices(g);
				break;
			case 18:
				LightningEffect.fillScreen(g, 0);
				break;
			case 19:
				LightningEffect.fillScreen(g, 0);
				g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
				if (this.waitFrames > 0) {
					return;
				}
				if (this.scrollPos < this.subtitleLines.length) {
					g.setColor(16777215);
					for (int i = 0; i < this.scrollPos; i++) {
						g.drawString(this.subtitleLines[i], 120, this.baseY + i * 20, Graphics.TOP | Graphics.HCENTER);
					}
					if (this.scrollPos < this.subtitleLines.length) {
						g.setColor(this.subtitleColor);
						g.drawString(this.subtitleLines[this.scrollPos], 120, this.baseY + 20 * this.scrollPos, Graphics.TOP | Graphics.HCENTER);
					}
					return;
				}
				g.setColor(this.subtitleColor);
				for (int i = 0; i < this.scrollPos; i++) {
					g.drawString(this.subtitleLines[i], 120, this.baseY + i * 20, Graphics.TOP | Graphics.HCENTER);

				}
				break;
			case 20:
				if (this.background != null) {
					g.drawImage(this.background, this.shakeX[this.shakeTimer % this.shakeX.length], this.shakeY[this.shakeTimer % this.shakeY.length], Graphics.TOP | Graphics.LEFT);
				}
				// The growing box is centred on x 120 and on y 285, the centre of the dialog box's
				// area.
				int halfW = 230 * this.waitFrames / 10;
				int halfH = 82 * this.waitFrames / 10;
				int x = 240 / 2 - halfW;
				int y = 285 - halfH;
				int w = halfW << 1;
				int h = halfH << 1;
				TileBackground.fillTiled(g, x, y, w, h);
				LightningEffect.clipToScreen(g);
				LightningEffect.drawFramedRect(g, x, y, w, h);
				break;
			case 21:
				drawBackground(g);
				drawDialogBox(g);
				this.dialog.paint(g, 10, 246);
				if (this.fader != null) {
					this.fader.draw(g);
				}
				break;
		}
	}

	private void drawBackground(Graphics g) {
		LightningEffect.fillScreen(g, 0);
		g.setFont(Fonts.smallFont);
		// The shake runs one step per paint, not per update, and stops when shakeTimer reaches 0.
		if (this.shakeTimer > 0) {
			if (this.background != null) {
				g.drawImage(this.background, this.shakeX[this.shakeTimer % this.shakeX.length], this.shakeY[this.shakeTimer % this.shakeY.length], Graphics.TOP | Graphics.LEFT);
			}
			this.shakeTimer--;
			return;

		}
		if (this.background != null) {
			g.drawImage(this.background, 0, 0, Graphics.TOP | Graphics.LEFT);
		}
	}

	private void drawDialogBox(Graphics g) {
		if (this.state == 15 || this.state == 14) {
			// During slides (states 14 and 15) the portrait follows scrollPos; otherwise it sits
			// at x 60 for index 0 and at x 180 for any other index.
			this.portrait.paint(g, this.scrollPos, 244);
		} else if (this.portrait.currentIndex == 0) {
			this.portrait.paint(g, 60, 244);

		} else {
			this.portrait.paint(g, 180, 244);
		}
		// The background is redrawn inside the box clip with the same shake offsets before the
		// tiles are filled in, so the box area matches the image behind it.
		g.setClip(5, 244, 230, 82);
		if (this.background != null) {
			g.drawImage(this.background, this.shakeX[this.shakeTimer % this.shakeX.length], this.shakeY[this.shakeTimer % this.shakeY.length], Graphics.TOP | Graphics.LEFT);
		}
		TileBackground.fillTiled(g, 5, 244, 230, 82);

		LightningEffect.clipToScreen(g);
		LightningEffect.drawFramedRect(g, 5, 244, 230, 82);
		if (this.speakerName == null) {
			return;
		}
		// The name tag goes on the side opposite the portrait: right (x 199) when the portrait is
		// at 60, left (x 41) otherwise.
		if (this.portrait.currentIndex == 0) {
			LightningEffect.drawHealthBar(g, 169);
			LightningEffect.drawWhiteText(g, this.speakerName, 199, 242, Graphics.BOTTOM | Graphics.HCENTER);
		} else {
			LightningEffect.drawHealthBar(g, 11);
			LightningEffect.drawWhiteText(g, this.speakerName, 41, 242, Graphics.BOTTOM | Graphics.HCENTER);
		}
	}

	private void drawChoices(Graphics g) {
		if (this.choiceIndex >= 0) {
			g.setColor(3368235);
			// The highlight rows are 20 pixels tall from y 246, the same bands handleChoiceTouch
			// tests.
			g.fillRect(7, 246 + 20 * this.choiceIndex, 226, 20);
			g.setColor(5424708);
			g.drawRect(7, 246 + 20 * this.choiceIndex, 226, 20);
		}
		g.setColor(16777215);
		for (int i = 0; i < this.choices.length; i++) {
			g.setFont(this.dialogFont);
			g.drawString(this.choices[i], 10, 248 + i * 20, Graphics.TOP | Graphics.LEFT);
		}
	}

	private void drawGambling(Graphics g) {
		// The card sheet is loaded on first paint of the game and kept for later rounds.
		FrameImages t0 = cardSheet == null ? cardSheet = new FrameImages("/img/cards.png", 14) : cardSheet;

		switch (this.gamblePhase) {
			case 0:
				break;
			case 1:
				for (int i = 0; i < 4; i++) {
					// Both rows slide in from the right as the timer falls to 0, with later cards
					// offset further by the (i+30) factor.
					t0.drawFrameAt(g, 0, 45 + i * 50 + this.timer * (i + 30), 114, Graphics.HCENTER | Graphics.VCENTER);
					t0.drawFrameAt(g, 0, 45 + i * 50 + this.timer * (i + 30), 284, Graphics.HCENTER | Graphics.VCENTER);
				}
				break;
			case 2:
				for (int i = 0; i < 4; i++) {
					// Frame 0 is drawn for any card not yet revealed, and a card's value as the
					// frame when it is revealed.
					t0.drawFrameAt(g, (i == this.pickedCard) ? 0 : this.cards[i], 45 + i * 50, 114, Graphics.HCENTER | Graphics.VCENTER);
				}
				for (int i = 0; i < 4; i++) {
					t0.drawFrameAt(g, 0, 45 + i * 50, 284, Graphics.HCENTER | Graphics.VCENTER);
				}
				if (this.timer >= 0) {
					g.setColor(16777215);
				} else {
					g.setColor(MathUtil.randomColor());
				}
				// While the post-pick countdown runs, the outline is white and drawn only on even
				// timer values, so it flashes; while waiting, it is redrawn each frame with
				// MathUtil.randomColor().
				if (this.timer < 0 || this.timer % 2 == 0) {
					g.drawRect(20 + this.choiceIndex * 50, 254, 50, 60);
				}
				break;
			case 3:
				for (int i = 0; i < 4; i++) {
					t0.drawFrameAt(g, (i == this.pickedCard) ? 0 : this.cards[i], 45 + i * 50, 114, Graphics.HCENTER | Graphics.VCENTER);
				}
				for (int i = 0; i < 4; i++) {
					int index = i + 4;
					// Only the picked lower card shows its value while the row slides up.
					t0.drawFrameAt(g, (index == this.rivalCard) ? this.cards[index] : 0, 45 + i * 50, 184 + 30 * this.timer, Graphics.HCENTER | Graphics.VCENTER);
				}
				break;
			case 4:
				for (int i = 0; i < 4; i++) {
					t0.drawFrameAt(g, (i == this.pickedCard) ? 0 : this.cards[i], 45 + i * 50, 114, Graphics.HCENTER | Graphics.VCENTER);
				}
				for (int i = 0; i < 4; i++) {
					int index = i + 4;
					t0.drawFrameAt(g, (index == this.rivalCard) ? this.cards[index] : 0, 45 + i * 50, 184, Graphics.HCENTER | Graphics.VCENTER);
				}
				drawChoices(g);
				break;
			case 5:
				// These thresholds match the phase-5 timer steps in update(): the upper row
				// reveals past 20, the lower past 40, and the text past 60.
				if (this.timer > 20) {
					for (int i = 0; i < 4; i++) {
						t0.drawFrameAt(g, this.cards[i], 45 + i * 50, 114, Graphics.HCENTER | Graphics.VCENTER);
					}
				} else {
					for (int i = 0; i < 4; i++) {
						t0.drawFrameAt(g, (i == this.pickedCard) ? 0 : this.cards[i], 45 + i * 50, 114, Graphics.HCENTER | Graphics.VCENTER);
					}
				}
				if (this.timer > 40) {
					for (int i = 0; i < 4; i++) {
						t0.drawFrameAt(g, this.cards[i + 4], 45 + i * 50, 184, Graphics.HCENTER | Graphics.VCENTER);
					}
				} else {
					for (int i = 0; i < 4; i++) {
						int index = i + 4;
						t0.drawFrameAt(g, (index == this.rivalCard) ? this.cards[index] : 0, 45 + i * 50, 184, Graphics.HCENTER | Graphics.VCENTER);
					}
				}
				if (this.timer <= 60) {
					return;
				}
				g.setColor(16777215);
				for (int i = 0; i < this.choices.length; i++) {
					g.setFont(this.dialogFont);
					g.drawString(this.choices[i], 10, 248 + i * 20, Graphics.TOP | Graphics.LEFT);
				}
				break;
			case 6:
				drawChoices(g);
				break;
		}
	}

	private void shuffleCards() {
		// Slots are cleared before the refill, except the pickedCard and rivalCard entries when
		// those are set; phase 0 resets both to -1 first, so the deal there clears everything.
		if (this.pickedCard >= 0) {
			this.cards[this.pickedCard] = 0;
		} else {
			for (int i = 0; i < 4; i++) {
				this.cards[i] = 0;
			}
		}
		// Lower-row slots are cleared except the one at rivalCard.
		for (int i = 4; i < this.cards.length; i++) {
			if (i != this.rivalCard) {
				this.cards[i] = 0;
			}
		}
		// Empty slots are filled with MathUtil.random(13) + 1 values, retrying a slot while the
		// value already appears in any of the eight, so the eight values are all different; i
		// advances only when a slot is filled or already held a value.
		for (int i = 0; i < this.cards.length;) {
			if (this.cards[i] == 0) {
				int picked = MathUtil.random(13) + 1;

				boolean exists = false;

				for (int j = 0; j < this.cards.length; j++) {
					if (this.cards[j] != picked) {
						continue;
					}
					exists = true;
					break;
				}
				if (!exists) {
					this.cards[i++] = (byte) picked;
				}
			} else {
				i++;
			}
		}
	}

	public final boolean pointerPressed(int x, int y) {
		switch (this.state) {
			case 16:
				switch (this.gamblePhase) {
					case 2:
						// Taps count only inside the outline band, x above 20 and y between 254
						// and 314; column i spans x 20+50i to 20+50(i+1).
						if (x <= 20 || y <= 254 || y >= 314) {
							break;
						}
						for (int i = 0; i < 4; i++) {
							// The first tap on a column selects it. A second tap on the same
							// column sends key -5, which update() reads as confirm.
							if (x < 20 + 50 * (i + 1)) {
								if (this.choiceIndex == i) {
									GameMIDlet.canvas.keyPressed(-5);
									break;
								}
								this.choiceIndex = i;
								break;
							}
						}
						break;
					case 5:
						GameMIDlet.canvas.keyPressed(-5);
						break;
					case 4:
					case 6:
						handleChoiceTouch(x, y);
						break;
				}
				break;
			case 17:
				handleChoiceTouch(x, y);
				break;
			case 13:
				// This repeats the confirm branch of update() case 13 without needing a key press.
				if (this.dialog.reachedEnd) {
					this.state = 11;
				} else if (this.dialog.stopped) {
					this.dialog.scrollPage();
				} else {
					this.dialog.skipPage();
				}
				break;
		}
		// Always returns false, whatever the tap did.
		return false;
	}

	public final boolean pointerReleased(int xp, int yp) {
		return false;
	}

	public final boolean pointerMoved(int xp, int yp) {
		return false;
	}

	private void handleChoiceTouch(int x, int y) {
		// Rows start at y 246 and are 20 high. A tap at y 290 fails 266 and 286 and lands in row
		// 2; taps below the last row select nothing.
		if (x <= 7 || x >= 233 || y <= 246) {
			return;
		}
		for (int i = 0; i < this.choices.length; i++) {
			if (y < 266 + i * 20) {
				if (this.choiceIndex == i) {

					GameMIDlet.canvas.keyPressed(-5);
				} else {
					this.choiceIndex = i;
				}
				break;
			}
		}
	}

	public final void onKey(int keyCode) {
	}

	public final void onRelease(int keyCode) {
	}
}
