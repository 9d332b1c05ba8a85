/*
 * Draws a titled page of text inside a form, with links written between braces, and pages through
 * long text two lines at a time. paint lays out the text word by word, wraps lines, records where
 * each line starts in the text and rebuilds the link actions and their rectangles. traverse,
 * keyPressed, pointerPressed and commandAction act on those lists by index, so they match only
 * what was last painted. A link opens a URL on the device if its text holds one, otherwise its
 * text is looked up on the current dictionary screen; the arrow links scroll.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CustomItem;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;

public final class RichTextItem extends CustomItem implements ItemCommandListener {
						
	/**
	 * Loaded once for all items; a failed load is only printed, leaving the images null for sizing
	 * and painting.
	 */
	private static Image headerImage, arrowLeftImage, arrowRightImage;
	
	static {
	
		try {
		
			headerImage = Image.createImage("/net/fenrivel/dict/icons/header.png");
			arrowLeftImage = Image.createImage("/net/fenrivel/dict/icons/arrow_left.png");
			arrowRightImage = Image.createImage("/net/fenrivel/dict/icons/arrow_right.png");
		
		} catch (Exception e) {
		
			e.printStackTrace();
		
		}
		
	}
	
	/**
	 * first holds the body text that paint lays out and second the title drawn on the header.
	 */
	private Pair page;
	
	/**
	 * Line number of the first shown line, moved by two per arrow press; it indexes offsetMarks.
	 */
	private int scrollOffset = 0;
	/**
	 * Character offset in the body text where each wrapped line starts, by line number; entry 0
	 * comes from the constructor and paint appends a line the first time it reaches it, so entries
	 * exist only for lines already painted.
	 */
	private Vector offsetMarks = new Vector();
	/**
	 * Parallel lists: the action text at index i belongs to the rectangle {x, y, width, height} at
	 * index i, and selectedLink indexes both, with -1 for no selection.
	 */
	private Vector linkActions = new Vector();
	private Vector linkBounds = new Vector();
	private int selectedLink = -1;
	
	/**
	 * Heights measured by paint; -1 means not yet known, and the sizing methods then fall back to
	 * screen-based values.
	 */
	private int cachedMinHeight = -1;
	private int cachedPrefHeight = -1;
	
	/**
	 * When true, the first paint lays out the whole text without a height limit so its full height
	 * can be cached.
	 */
	private boolean fullPage;
	/**
	 * Set by the first paint; traverse uses it to tell whether the link lists have been built.
	 */
	private boolean painted;
	
	private Command goCommand = new Command("Go", Command.SCREEN, 1);
	
	public RichTextItem(Pair _page) {
	
		this(_page, false);
	
	}
	
	public RichTextItem(Pair _page, boolean fullPage) {
	
		super(null);
		
		this.page = _page;
		this.fullPage = fullPage;
		
		this.setItemCommandListener(this);
		this.offsetMarks.addElement(new Integer(0));
		
	}
	
/*
 * Sizing
 */
	
	public final int getMinContentHeight() {
	
		// Without a cached height, asks for six text lines plus the header and a 5 pixel gap,
		// capped at half the screen: a 15 pixel font and 20 pixel header give 115, which a 200
		// pixel screen caps to 100.
		if (this.cachedMinHeight > 0) {
		
			return this.cachedMinHeight;
			
		} else {
		
			int requested = (6 * ScreenManager.getPlainFont().getHeight()) + headerImage.getHeight() + 5;
			int halfHeight = ScreenManager.getDisplay().getCurrent().getHeight() / 2;
			
			//We don't want to take up the whole screen
			
			return (requested > halfHeight)
						? halfHeight
						: requested;
		
		}
		
	}

	public final int getMinContentWidth() {
	
		return ScreenManager.getDisplay().getCurrent().getWidth() - 20;
		
	}

	public final int getPrefContentHeight(int width) {
	
		if (this.cachedPrefHeight > 0) {
		
			return this.cachedPrefHeight;
		
		} else {
		
			// Before paint has measured the text, asks for the screen height less 40 pixels.
			return ScreenManager.getDisplay().getCurrent().getHeight() - 40;
		
		}
		
	}

	public final int getPrefContentWidth(int height) {
	
		return ScreenManager.getDisplay().getCurrent().getWidth();
		
	}
	
/*
 * Interaction
 */
	
	public final void commandAction(Command c, Item item) {
	
		// Acts on the link chosen by traversal; with no selection the command does nothing.
		if (this.selectedLink != -1) {
		
			String action = (String)this.linkActions.elementAt(this.selectedLink);
			
			// Matched by identity with the literals that paint adds for the arrows; link text
			// built during paint is a new object and never matches these.
			if (action == "left") {
			
				// paint reads the start of the new top line from offsetMarks.
				this.scrollOffset -= 2;
				this.selectedLink = -1;
				this.repaint();
				
				return;
				
			} else if (action == "right") {
			
				this.scrollOffset += 2;
				this.selectedLink = -1;
				this.repaint();
				
				return;
			
			}
		
			int pos = action.indexOf("http://");
			
			if (pos == -1) {
			
				pos = action.indexOf("https://");
			
			}
			
			if (pos == -1) {
			
				pos = action.indexOf("ftp://");
			
			}
			
			if (pos != -1) {
			
				int pos2 = action.lastIndexOf(')');
				
				String url;
				
				//Cut the address off at the last closing parenthesis, if any
				
				if (pos2 == -1) {
				
					url = action.substring(pos);
					
				} else {
				
					url = action.substring(pos, pos2);
				
				}
			
				try {
				
					// A failed request is shown in a five-second error alert.
					ScreenManager.getMidlet().platformRequest(url);
				
				} catch (Exception e) {
				
					e.printStackTrace();
					
					Alert alert = new Alert("Error", e.getMessage(), null, AlertType.ERROR);
					alert.setTimeout(5000);
					ScreenManager.showAlert(alert);
				
				}
				
			} else {
			
				// Any other link text is looked up as a word, which needs the current screen to be
				// a DictionaryScreen or the cast throws.
				DictionaryScreen screen = (DictionaryScreen)ScreenManager.getDisplay().getCurrent();
				
				screen.lookUp(action);
			
			}
		
		}
		
	}
	
	public final void keyPressed(int keyCode) {
	
		// Only FIRE is handled; it runs, on the event thread, the same dispatch as commandAction,
		// so a change to one of the three handlers needs the same change in the others.
		int action = this.getGameAction(keyCode);
		
		switch (action) {
		
			case Canvas.FIRE:
			
				Runnable r = new Runnable() {
				
					public final void run() {
					
						if (selectedLink != -1) {
					
							String action = (String)linkActions.elementAt(selectedLink);
						
							if (action == "left") {
							
								scrollOffset -= 2;
								selectedLink = -1;
								repaint();
								
								return;
								
							} else if (action == "right") {
							
								scrollOffset += 2;
								selectedLink = -1;
								repaint();
								
								return;
							
							}
							
							int pos = action.indexOf("http://");
							
							if (pos == -1) {
							
								pos = action.indexOf("https://");
							
							}
							
							if (pos == -1) {
							
								pos = action.indexOf("ftp://");
							
							}
							
							if (pos != -1) {
							
								int pos2 = action.lastIndexOf(')');
								
								String url;
								
								//Cut the address off at the last closing parenthesis, if any
								
								if (pos2 == -1) {
								
									url = action.substring(pos);
									
								} else {
								
									url = action.substring(pos, pos2);
								
								}
								
								try {
								
									ScreenManager.getMidlet().platformRequest(url);
									
								} catch (Exception e) {
								
									e.printStackTrace();
									
									Alert alert = new Alert("Error", e.getMessage(), null, AlertType.ERROR);
									alert.setTimeout(5000);
									ScreenManager.showAlert(alert);
									
								}
								
							} else {
							
								DictionaryScreen screen = (DictionaryScreen)ScreenManager.getDisplay().getCurrent();
								
								screen.lookUp(action);
							
							}
						
						}
					
					}
				
				};
				
				//Handle the selection on the event thread
				
				ScreenManager.getDisplay().callSerially(r);
				
				break;
		
		}
		
	}

	/**
	 * Hit-tests the tap against the rectangles from the last paint, with strict edges, taking the
	 * first match; unlike the keys it needs no prior selection, and a tap outside every link does
	 * nothing.
	 */
	public final void pointerPressed(int x, int y) {
	
		int s = -1;
		
		for (int i = 0; i < this.linkBounds.size(); i++) {
		
			int[] bounds = (int[])this.linkBounds.elementAt(i);
			
			if (x > bounds[0]
					&& x < (bounds[0] + bounds[2])
					&& y > bounds[1]
					&& y < (bounds[1] + bounds[3])
			) {
			
				s = i;
				
				break;
			
			}
		
		}
		
		if (s != -1) {
		
			String action = (String)this.linkActions.elementAt(s);
			
			if (action == "left") {
			
				this.scrollOffset -= 2;
				this.selectedLink = -1;
				this.repaint();
				
				return;
				
			} else if (action == "right") {
			
				this.scrollOffset += 2;
				this.selectedLink = -1;
				this.repaint();
				
				return;
			
			}
			
			int pos = action.indexOf("http://");
			
			if (pos == -1) {
			
				pos = action.indexOf("https://");
			
			}
			
			if (pos == -1) {
			
				pos = action.indexOf("ftp://");
			
			}
			
			if (pos != -1) {
			
				int pos2 = action.lastIndexOf(')');
				
				String url;
				
				//Cut the address off at the last closing parenthesis, if any
				
				if (pos2 == -1) {
				
					url = action.substring(pos);
					
				} else {
				
					url = action.substring(pos, pos2);
				
				}
				
				try {
				
					ScreenManager.getMidlet().platformRequest(url);
					
				} catch (Exception e) {
				
					e.printStackTrace();
					
					Alert alert = new Alert("Error", e.getMessage(), null, AlertType.ERROR);
					alert.setTimeout(5000);
					ScreenManager.showAlert(alert);
					
				}
				
			} else {
			
				DictionaryScreen screen = (DictionaryScreen)ScreenManager.getDisplay().getCurrent();
				
				screen.lookUp(action);
			
			}
			
		}
		
	}
	
	public final boolean traverse(int dir, int viewportWidth, int viewportHeight, int[] visibleRect_inout) {
			
		/*
		 * If there are no links on the page, tell the form that it should handle the traversal itself.
		 */
		
		if (this.linkActions.size() == 0) {
		
			// Before the first paint the lists are still empty, so the item keeps focus through
			// the final else branch.
			if (this.painted) {
		
				return false;
				
			}
		
		}
		
		if (this.painted && dir != CustomItem.NONE) {
		
			switch (dir) {
			
				case Canvas.DOWN:
				case Canvas.RIGHT:
				
					// Moving down or right past the last link clears the selection and returns
					// false, letting the form move focus on.
					if (this.selectedLink == -1) {
					
						this.selectedLink = 0;
						
					} else {
					
						if (++this.selectedLink >= this.linkBounds.size()) {
						
							this.selectedLink = -1;
						
						}
						
					}
				
					break;
					
				case Canvas.UP:
				case Canvas.LEFT:
			
					if (this.selectedLink == -1) {
					
						// From no selection this jumps to the last link, which is an arrow
						// whenever arrows were painted, since they are added after the text links.
						this.selectedLink = this.linkBounds.size() - 1;
						
					} else {
					
						this.selectedLink--;
					
					}
			
					break;
			
			}
			
			this.repaint();
			
			if (this.selectedLink != -1) {
			
				// Reports the selected link's rectangle so the form scrolls it into view.
				int[] rect = (int[])this.linkBounds.elementAt(this.selectedLink);
				visibleRect_inout[0] = rect[0];
				visibleRect_inout[1] = rect[1];
				visibleRect_inout[2] = rect[2];
				visibleRect_inout[3] = rect[3];
				
				return true;
				
			} else {
			
				return false;
			
			}
		
		} else {
		
			// On entry, or before painting, asks the form to show the top of the item down to half
			// the screen height.
			visibleRect_inout[0] = 0;
			visibleRect_inout[1] = 0;
			visibleRect_inout[2] = viewportWidth;
			visibleRect_inout[3] = ScreenManager.getDisplay().getCurrent().getHeight() / 2;
			
			return true;
		
		}
		
	}

	public final void traverseOut() {
	
	}
			
/*
 * Drawing
 */
	
	public final void paint(Graphics g, int w, int h) {
	
		this.painted = true;
	
		g.setColor(255, 255, 255);
		g.fillRect(0, 0, w, h);
		
		// Tiles the header image across the width.
		for (int x = 0; x < w; x += headerImage.getWidth()) {
		
			g.drawImage(headerImage, x, 0, 0);
			
		}
		
		g.setColor(0, 0, 0);
		g.setFont(ScreenManager.getBoldFont());
		
		int textX = w / 2;
		int textY = (headerImage.getHeight() - g.getFont().getHeight()) / 2;
		
		// The title is skipped when the bold font is taller than the header; a title wider than
		// the item starts at x=5 instead of being centred.
		if (textY >= 0) {
		
			if (g.getFont().stringWidth(this.page.second) > w) {
			
				g.drawString(this.page.second, 5, textY, 0);
				
			} else {
			
				g.drawString(this.page.second, textX, textY, Graphics.TOP | Graphics.HCENTER);
			
			}
		
		}

		g.setFont(ScreenManager.getPlainFont());
		
		final int LINE_HEIGHT = ScreenManager.getPlainFont().getHeight();
		final int SPACE_WIDTH = ScreenManager.getPlainFont().charWidth(' ');
		final int MARGIN_LEFT = 2;
		
		int x = MARGIN_LEFT;
		int y = headerImage.getHeight() + 5;
		
		// A full page with no cached height has no height limit, so the whole text is laid out
		// once to measure it.
		int maxHeight = fullPage && this.cachedPrefHeight == -1
							? Integer.MAX_VALUE
							: h;
		
		final String document = this.page.first;
		int offset = 0;
		
		this.linkActions.removeAllElements();
		this.linkBounds.removeAllElements();
		
		String linkText = null;
		int line = this.scrollOffset;
		// offset stays an absolute position in the body text, because every token adds its own
		// length to it.
		offset = ((Integer)this.offsetMarks.elementAt(this.scrollOffset)).intValue();
		
		// Braces, spaces, tabs and newlines come back as single-character tokens, which is why
		// each of them adds one to offset.
		Tokenizer tokenizer = new Tokenizer(document.substring(offset), " \t\n{}", true);
		
		while (tokenizer.hasMoreTokens()) { 
			
			final String token = tokenizer.nextToken();
			
			if (token.equals("\n")) {
			
				line++;
				offset++;
				
				// A line's start is recorded only the first time it is reached, so repainting a
				// scrolled view keeps earlier marks.
				if (line >= this.offsetMarks.size()) {
		
					this.offsetMarks.addElement(new Integer(offset));
					
				}
			
				// A newline adds 5 pixels more than a wrapped line, and layout stops when the next
				// line would reach maxHeight less 2 pixels.
				y += LINE_HEIGHT + 5;
				x = MARGIN_LEFT;
				
				if ((y + LINE_HEIGHT + 2) >= maxHeight) {
				
					break;
				
				} else {
				
					continue;
				
				}
				
			} else if (token.equals("{")) {
			
				offset++;
				linkText = "";
				// The link's rectangle starts at the brace with zero width until the closing brace
				// sets it; link text is drawn blue and underlined.
				this.linkBounds.addElement(new int[] { x, y, 0, LINE_HEIGHT });
				
				g.setColor(0, 0, 255);
				g.setFont(ScreenManager.getUnderlinedFont());
				
				continue;
				
			} else if (token.equals("}")) {
			
				offset++;
				
				if (linkText != null) {
				
					this.linkActions.addElement(linkText);
					linkText = null;
					
					int[] rect = (int[])this.linkBounds.elementAt(this.linkBounds.size() - 1);
					// If the link wrapped, x lies left of its start and the width is negative; it
					// then runs to the right edge, so a link from x=100 on a 176 pixel item gets
					// width 74.
					int width = x - rect[0];
					
					if (width < 0) {
					
						width = (w - 2) - rect[0];
					
					}
					
					rect[2] = width;
					
				}
						
				g.setColor(0, 0, 0);
				g.setFont(ScreenManager.getPlainFont());
				
				continue;
				
			} else if (token.equals(" ")) {
			
				offset++;
				
				if (linkText != null) {
				
					linkText += token;
					
				}
				
				g.drawString(token, x, y, 0);
				
				x += SPACE_WIDTH;
				
				continue;
				
			} else if (token.equals("\t")) {
			
				offset++;
				
				if (linkText != null) {
				
					linkText += token;
					
				}
				
				g.drawString("    ", x, y, 0);
				
				x += 4 * SPACE_WIDTH;
				
				continue;
				
			}
			
			// Words are measured with the plain font even inside links, where the underlined font
			// draws them.
			int wordWidth = ScreenManager.getPlainFont().stringWidth(token);
				
			//If word too long for the current line, bump it down
			
			if ((x + wordWidth) > (w - 2) && wordWidth < (w - 4)) {
			
				// Only words narrower than w-4 move down whole; wider ones go on to the character
				// loop.
				line++;
				
				if (line >= this.offsetMarks.size()) {
		
					this.offsetMarks.addElement(new Integer(offset));
					
				}
				
				x = MARGIN_LEFT;
				y += LINE_HEIGHT;
				
				// When the word is the first right after the brace, the link's rectangle moves to
				// the new line with it.
				if (linkText != null && linkText.length() == 0) {
					
					int[] rect = (int[])this.linkBounds.elementAt(this.linkBounds.size() - 1);
					rect[0] = MARGIN_LEFT;
					rect[1] = y;
					
				}
				
				if ((y + LINE_HEIGHT + 2) >= maxHeight) {
		
					if (linkText != null) {
					
						//The link's action is its whole text, up to the closing brace, though the rest is not shown
						
						int end = document.indexOf('}', offset);
						
						// offset still points at this word, so the action takes the text from here
						// to the next closing brace, or to the end.
						linkText += document.substring(offset, (end == -1) ? document.length() : end);
						
						// Adding the action keeps linkActions as long as linkBounds when the page
						// ends inside a link.
						this.linkActions.addElement(linkText);
						
					}
					
					break;
		
				}
				
			}
				
			if (linkText != null) {
				
				linkText += token;
				
			}
		
			offset += token.length();
			
			if (wordWidth < (w - 2)) {
			
				g.drawString(token, x, y, 0);
				x += wordWidth;
				
			} else {
			
				//Word wider than the line: draw it character by character, wrapping as needed
				
				for (int i = 0; i < token.length(); i++) {
				
					char c = token.charAt(i);
					int charWidth = ScreenManager.getPlainFont().charWidth(c);
					
					if ((x + charWidth) > (w - 2)) {
					
						// For a 20-character word ending at offset 50, a wrap before i=8 records
						// 38 as the next line's start.
						line++;
						
						if (line >= this.offsetMarks.size()) {
				
							//The next line starts at this character of the word
							this.offsetMarks.addElement(new Integer(offset - token.length() + i));
							
						}
						
						x = MARGIN_LEFT;
						y += LINE_HEIGHT;
					
					}
					
					g.drawChar(c, x, y, 0);
					x += charWidth;
					
				}
				
			}
			
		}
		
		// The measured full height is cached and invalidate makes the form lay the item out again
		// at that size.
		if (this.fullPage && this.cachedPrefHeight == -1) {
		
			this.cachedPrefHeight = y + LINE_HEIGHT + 5;
			this.invalidate();
		
		} else if (this.scrollOffset == 0
					&& this.cachedPrefHeight == -1
					&& h > (y + LINE_HEIGHT + 5)
		) {
		
			// On the first screen, text shorter than the given height shrinks both min and
			// preferred height to fit it, and no arrows are drawn.
			this.cachedPrefHeight = y + LINE_HEIGHT + 5;
			this.cachedMinHeight = this.cachedPrefHeight;
		
			this.invalidate();
		
		} else {
		
			int xp = w - arrowRightImage.getWidth() - 2;
			int yp = h - arrowRightImage.getHeight() - 2;
			
			// A right arrow appears while text is left over and a left arrow once scrolled; both
			// are added as links so traversal and taps reach them.
			if (this.scrollOffset > 0 && tokenizer.hasMoreTokens()) {
			
				this.linkActions.addElement("left");
				this.linkActions.addElement("right");
				
				g.drawImage(arrowRightImage, xp, yp, 0);
				
				this.linkBounds.addElement(new int[] { xp, yp, arrowRightImage.getWidth(), arrowRightImage.getHeight() });
				
				xp -= arrowLeftImage.getWidth() + 2;
				
				g.drawImage(arrowLeftImage, xp, yp, 0);
				
				// Inserted before the right arrow so both lists hold left then right at the same
				// indexes.
				this.linkBounds.insertElementAt(new int[] { xp, yp, arrowLeftImage.getWidth(), arrowLeftImage.getHeight() }, this.linkBounds.size() - 1);
				
			} else if (this.scrollOffset > 0) {
			
				g.drawImage(arrowLeftImage, xp, yp, 0);
				
				this.linkActions.addElement("left");
				
				this.linkBounds.addElement(new int[] { xp, yp, arrowLeftImage.getWidth(), arrowLeftImage.getHeight() });
				
			} else if (tokenizer.hasMoreTokens()) {
			
				g.drawImage(arrowRightImage, xp, yp, 0);
				
				this.linkActions.addElement("right");
				
				this.linkBounds.addElement(new int[] { xp, yp, arrowRightImage.getWidth(), arrowRightImage.getHeight() });
				
			}
		
			if (this.selectedLink != -1) {
			
				// The selection outline is drawn only in this branch, which also draws the arrows.
				g.setStrokeStyle(Graphics.DOTTED);
				
				int[] rect = (int[])this.linkBounds.elementAt(this.selectedLink);
				
				g.drawRect(rect[0], rect[1], rect[2], rect[3]);
			
			}
			
		}
		
		if (this.linkBounds.size() > 0) {
		
			// Go becomes the default command while any link is shown.
			this.setDefaultCommand(this.goCommand);
			
		} else {
		
			this.removeCommand(this.goCommand);
		
		}
		
	}
				
}
