/*
 * Hosts the game as a MIDlet: one GameCanvas is built at construction, shown each time the
 * application becomes active, and told to hide when the application is paused; destroying does
 * nothing.
 */
package common.com.mbounce.game.midlet;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameCanvas;

/**
 * MIDlet 类
 * 
 */
public class MainMIDlet extends MIDlet {

	private GameCanvas gameCanvas = null;

	public MainMIDlet() {
		this.gameCanvas = new GameCanvas(this);
	}

	/**
	 * 当应用程序进入<code>Active</code> 状态调用此方法 注意：该方法可能被多次调用
	 */
	@Override
	protected void startApp() {
		Display.getDisplay(this).setCurrent(this.gameCanvas);
	}

	/**
	 * 暂停程序
	 */
	@Override
	protected void pauseApp() {
		this.gameCanvas.hideNotify();
	}

	/**
	 * 当应用程序即将被销毁时调用
	 */
	@Override
	protected void destroyApp(boolean unconditional) {

	}

}
