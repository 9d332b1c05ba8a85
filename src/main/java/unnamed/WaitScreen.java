/*
 * Shows a sandglass animation over an optional centred message while a long task runs. showNotify
 * starts a drawing thread each time the screen becomes visible. The loop runs only while done is
 * false and that thread is still the one stored in thread, so hideNotify, cancel or the Cancel
 * command stop it by clearing thread. The message is drawn once into an off-screen buffer, and
 * each frame copies that buffer before painting the sprite.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;

public final class WaitScreen extends GameCanvas implements Runnable, CommandListener {
	private static Image sandglassImage;
	private static int frameSize = 50;
	/**
	 * Frame 0 is held for four extra ticks, so with a 100 ms delay one cycle of eight frames lasts
	 * about 800 ms.
	 */
	private static int[] frameSequence = {0, 1, 2, 3, 0, 0, 0, 0};
	private static int delay = 100;
	
	static {
		try {
			sandglassImage = Image.createImage("/net/fenrivel/lcdui/icons/sandglass50.png");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	private Command cancelCommand = new Command("Cancel", Command.CANCEL, 1);
	
	private Image buffer;
	private boolean done;
	private Sprite sprite;
	private Thread thread;
	
	public WaitScreen() {
		this(null);
	}
	
	public WaitScreen(String message) {
		super(true);
		
		setTitle("Please Wait");
		
		sprite = new Sprite(sandglassImage, frameSize, frameSize);
		sprite.setFrameSequence(frameSequence);
		// The reference pixel is the bottom centre of the frame, placed 10 pixels above the screen
		// centre; the message starts 10 pixels below the centre.
		sprite.defineReferencePixel(frameSize/2, frameSize);
		sprite.setRefPixelPosition(getWidth()/2, getHeight()/2 - 10);
		
		// Draw the message.
		drawMessage(message);
		
		addCommand(cancelCommand);
		setCommandListener(this);
	}
	
	public final void cancel() {
		done = true;
		thread = null;
	}
	
	private void drawMessage(String message) {
		int width = getWidth();
		int height = getHeight();
		
		buffer = Image.createImage(getWidth(), getHeight());

		if (message == null) return;
		
		Graphics g = buffer.getGraphics();
		
		g.setFont(ScreenManager.getPlainFont());
		
		int messageWidth = g.getFont().stringWidth(message);
		int messageX = (width - messageWidth)/2;
		int messageY = height/2 + 10;
		
		if (messageX >= 0) {
			g.drawString(message, messageX, messageY, Graphics.TOP | Graphics.LEFT);
			return;
		}
		
		// For a message too wide for one line, the line count is estimated from its pixel width.
		// For example, 300 pixels of text on a 176-pixel screen give 2 lines, so a 60-character
		// message gets 30 characters per line.
		int approxNumLines = messageWidth/width + 1;
		int charsPerLine = message.length()/approxNumLines;
		int start = 0;

		while (start < message.length()) {
			int end = start + charsPerLine;
			
			if (end > message.length()) {
				end = message.length();
			} else if (end < message.length()) {
				// Breaks at the last space at or before the limit; if that space is not after
				// start, the next check cuts at the limit instead.
				end = message.lastIndexOf(' ', end);
			}
			
			if (end <= start) {
				end = Math.min(start + charsPerLine, message.length());
			}
			
			String line = message.substring(start, end);
			char ch;
			
			// A hyphen marks a line cut inside a word, that is, not at a space or full stop.
			if (end < message.length() && (ch = message.charAt(end)) != ' ' && ch != '.') {
				line += '-';
			}
			
			g.drawString(line, width/2, messageY, Graphics.HCENTER | Graphics.TOP);
			// skip the space at a break; a word broken in two loses no character
			start = (end < message.length() && message.charAt(end) == ' ') ? end + 1 : end;
			messageY += g.getFont().getHeight() + 5;
		}
	}
	
	public final void showNotify() {
		thread = new Thread(this);
		thread.start();
	}
	
	public final void hideNotify() {
		thread = null;
	}
	
	public final void run() {
		Graphics g = getGraphics();
		Thread t = Thread.currentThread();
		
		// A newer showNotify thread replaces thread, so the older loop exits; once cancel sets
		// done, every later thread stops at once as well.
		while (!done && t == thread) {
			// Draw the background image.
			g.drawImage(buffer, 0, 0, 0);
			
			// Draw the sandglass animation.
			sprite.nextFrame();
			sprite.paint(g);
			
			// Flush the results.
			if (t == thread) flushGraphics();
			
			try {
				Thread.sleep(delay);
			} catch (InterruptedException ex) {}
		}

		// Pops only if the screen is still shown, so a loop ended by hideNotify does not pop the
		// screen that replaced it.
		if (isShown()) ScreenManager.popScreen();
	}
	
	public final void commandAction(Command command, Displayable displayable) {
		if (command == cancelCommand) {
			thread = null;
			ScreenManager.popScreen();
		}
	}
	
}
