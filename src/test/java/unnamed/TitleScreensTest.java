/*
 * Plays the screens before a game begins: the sound question, the splash, the main menu and the
 * panels the menu opens. Each test starts at the question in state 14, or passes it with toMenu.
 * It then checks the screen state, the cursor and the links asked of the host after each key.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.media.PlayerListener;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class TitleScreensTest extends Player {

	@Test
	public void startAsksForSoundThenTheSplashEndsInTheMenuWithTitleMusic() throws Exception {
		// Soft key -6 answers yes, turns sound on and starts the splash in state 9; the main menu
		// that follows, state 8, plays track 2.
		assertEquals(14, state());
		press(-6);
		assertTrue(canvas.gameScreen.soundOn);
		assertEquals(9, state());
		await("the splash ends in the main menu", () -> state() == 8);
		assertEquals(2, canvas.gameScreen.soundPlayer.getCurrentIndex());
	}

	@Test
	public void musicTakenByAnotherApplicationPlaysAgainWhenTheDeviceReturns() throws Exception {
		toMenu(true);
		SoundPlayer sound = canvas.gameScreen.soundPlayer;
		javax.microedition.media.Player track = (javax.microedition.media.Player) field(sound, "player");
		assertEquals(javax.microedition.media.Player.STARTED, track.getState());
		// a device taken away leaves its player REALIZED
		track.deallocate();
		// After the device is lost and regained, the deallocated track must be started again, not
		// left REALIZED.
		sound.playerUpdate(track, PlayerListener.DEVICE_UNAVAILABLE, null);
		sound.playerUpdate(track, PlayerListener.DEVICE_AVAILABLE, null);
		assertEquals(javax.microedition.media.Player.STARTED, track.getState());
	}

	@Test
	public void menuCursorMovesOverSevenEntriesAndTheSpriteFollows() throws Exception {
		toMenu(false);
		press(Canvas.LEFT);
		// LEFT from entry 0 wraps to 6, key 6 twice goes 6, 0, 1, and the menu sprite's action
		// follows the cursor.
		assertEquals(6, canvas.gameScreen.cursor);
		press(Canvas.KEY_NUM6, 2);
		assertEquals(1, canvas.gameScreen.cursor);
		assertEquals(Integer.valueOf(1), field(field(canvas.gameScreen, "menuSprite"), "action"));
		press(Canvas.KEY_NUM4);
		press(Canvas.RIGHT, 3);
		press(Canvas.FIRE);
		assertEquals("entry 3 is the help", 3, state());
	}

	@Test
	public void soundSettingsTurnTheSoundOffAndReturn() throws Exception {
		toMenu(true);
		press(Canvas.RIGHT, 2);
		press(Canvas.FIRE);
		assertEquals(2, state());
		// Sound was on, so the cursor opens on entry 0; DOWN and FIRE choose off, and the menu
		// returns with its cursor on the sound entry, 2.
		assertEquals("the cursor starts on the current setting", 0, canvas.gameScreen.cursor);
		press(Canvas.DOWN);
		press(Canvas.FIRE);
		assertFalse(canvas.gameScreen.soundOn);
		assertEquals(8, state());
		assertEquals(2, canvas.gameScreen.cursor);
	}

	@Test
	public void helpScrollsARowPerPressAndReturns() throws Exception {
		toMenu(false);
		press(Canvas.RIGHT, 3);
		press(Canvas.FIRE);
		frames(2);
		assertEquals(1, ListPanel.getCurrentRow());
		// At the top the flag value is 2; two rows down, with rows above as well, it becomes 3.
		assertEquals("more below only", 2, ListPanel.getArrowFlags(0));
		press(Canvas.DOWN, 2);
		assertEquals(3, ListPanel.getCurrentRow());
		assertEquals(3, ListPanel.getArrowFlags(0));
		press(Canvas.UP);
		assertEquals(2, ListPanel.getCurrentRow());
		press(-7);
		assertEquals(8, state());
	}

	@Test
	public void aboutScrollsNoFurtherThanItsText() throws Exception {
		toMenu(false);
		press(Canvas.RIGHT, 4);
		press(Canvas.FIRE);
		assertEquals(4, state());
		press(Canvas.DOWN, 3);
		assertEquals("the short text fits, so it stays on its first row", 1, ListPanel.getCurrentRow());
		press(-7);
		assertEquals(8, state());
	}

	@Test
	public void loadingAnEmptySlotSaysThereIsNoSave() throws Exception {
		toMenu(false);
		press(Canvas.RIGHT);
		press(Canvas.FIRE);
		assertEquals(1, state());
		press(Canvas.DOWN, 4);
		// Four DOWN presses over three slots run 0, 1, 2, 0, 1.
		assertEquals("three slots", 1, canvas.gameScreen.cursor);
		press(Canvas.FIRE);
		assertTrue(canvas.gameScreen.inDialog);
		assertEquals("没有存档", field(canvas.gameScreen, "dialogText"));
		// The first -7 closes the dialog, and the second leaves the load panel.
		press(-7);
		assertFalse(canvas.gameScreen.inDialog);
		press(-7);
		assertEquals(8, state());
	}

	@Test
	public void moreGamesAsksTheHostForTheLinkAndStaysInTheMenu() throws Exception {
		toMenu(false);
		press(Canvas.RIGHT, 5);
		press(Canvas.FIRE);
		frames(2);
		// Entry 5 hands one link to the host through platformRequest and stays in the menu.
		assertEquals(1, requests.size());
		assertEquals(8, state());
	}

	@Test
	public void exitConfirmsTwiceThenEndsTheMidlet() throws Exception {
		toMenu(false);
		press(Canvas.LEFT);
		press(Canvas.FIRE);
		assertEquals(10, state());
		// The first -6 only moves on to the second confirmation; the second stops the frame loop
		// and asks the host for a link on the way out.
		press(-6);
		assertTrue(GameCanvas.running);
		press(-6);
		assertFalse(GameCanvas.running);
		assertEquals(1, requests.size());
	}
}
