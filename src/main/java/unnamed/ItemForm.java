package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;

/**
 * The Class ItemForm.
 */
public final class ItemForm extends Form {

	/** The article being displayed. */
	private StockInfo article;
	
	/** Any players for audio or video feeds. */
	public Vector playerItems;
	
	/**
	 * Instantiates a new item form.
	 *
	 * @param label the label.
	 * @param article the article.
	 * @param owner the owner.
	 */
	public ItemForm(String label, StockInfo article, Ad owner) {
		super(label);
		this.article = article;
		this.playerItems = new Vector();
		buildItems(owner);
	}
	
	/**
	 * Shows another article.
	 *
	 * @param article the article.
	 * @param owner the owner.
	 */
	public final void showArticle(StockInfo article, Ad owner) {
		this.article = article;
		for (int i = 0; i < this.playerItems.size(); i++) {
			MediaPlayerItem media = (MediaPlayerItem)this.playerItems.elementAt(i);
			if (media != null) {
				media.release();
			}
		}
		this.playerItems = new Vector();
		buildItems(owner);
	}
	
	/**
	 * Builds items.
	 *
	 * @param owner the owner.
	 */
	private void buildItems(Ad owner) {
		if (size() > 0) {
			deleteAll();
		}
		if (owner != null) {
			owner.setLayout(Item.LAYOUT_2 | Item.LAYOUT_NEWLINE_AFTER);
			append(owner);
		}
		if (this.article.name != null) {
			StringItem name = new StringItem(null, this.article.name);
			name.setLayout(Item.LAYOUT_2 | Item.LAYOUT_NEWLINE_AFTER);
			name.setFont(ScreenManager.getBoldFont());
			append(name);
		}
		if (this.article.currency != null) {
			StringItem abstrct = new StringItem(null, this.article.currency);
			abstrct.setLayout(Item.LAYOUT_2 | Item.LAYOUT_NEWLINE_AFTER);
			abstrct.setFont(ScreenManager.getItalicFont());
			append(abstrct);
		} else if (this.article.sector != null) {
			StringItem description = new StringItem(null, this.article.sector);
			description.setLayout(Item.LAYOUT_2 | Item.LAYOUT_NEWLINE_AFTER);
			description.setFont(ScreenManager.getItalicFont());
			append(description);
		}
		if (this.article.website != null) {
			StringItem content = new StringItem(null, this.article.website);
			content.setLayout(Item.LAYOUT_2 | Item.LAYOUT_NEWLINE_AFTER);
			content.setFont(ScreenManager.getPlainFont());
			append(content);
		} else if (this.article.exchange != null) {
			StringItem exchange = new StringItem(null, this.article.exchange);
			exchange.setLayout(Item.LAYOUT_2 | Item.LAYOUT_NEWLINE_AFTER);
			exchange.setFont(ScreenManager.getPlainFont());
			append(exchange);
		} else if (this.article.industry != null) {
			StringItem industry = new StringItem(null, this.article.industry);
			industry.setLayout(Item.LAYOUT_2 | Item.LAYOUT_NEWLINE_AFTER);
			industry.setFont(ScreenManager.getPlainFont());
			append(industry);
		}
		for (int i = 0; i < this.article.lows.size(); i++) {
			DownloadImageItem image = new DownloadImageItem((String)this.article.lows.elementAt(i));
			image.setLayout(Item.LAYOUT_2 | Item.LAYOUT_NEWLINE_AFTER);
			image.setFont(ScreenManager.getPlainFont());
			append(image);
		}
		for (int i = 0; i < this.article.prices.size(); i++) {
			KeyValue enc = (KeyValue)this.article.prices.elementAt(i);
			if ((enc.value != null) && (enc.name != null)) {
				if (enc.value.startsWith("image")) {
					DownloadImageItem image = new DownloadImageItem(enc.name);
					image.setLayout(Item.LAYOUT_2 | Item.LAYOUT_NEWLINE_AFTER);
					image.setFont(ScreenManager.getPlainFont());
					append(image);
				} else if (enc.value.startsWith("audio") || enc.value.startsWith("video")) {
					MediaPlayerItem media = new MediaPlayerItem(enc.name, enc.value);
					media.setLayout(Item.LAYOUT_2 | Item.LAYOUT_NEWLINE_AFTER);
					append(media);
					this.playerItems.addElement(media);
				}
			}
		}
		for (int i = 0; i < this.article.volumes.size(); i++) {
			LabeledValue media = (LabeledValue)this.article.volumes.elementAt(i);
			if ((media.label != null) && (media.value != null)) {
				if (media.label.startsWith("image")) {
					DownloadImageItem image = new DownloadImageItem(media.value);
					image.setLayout(Item.LAYOUT_2 | Item.LAYOUT_NEWLINE_AFTER);
					image.setFont(ScreenManager.getPlainFont());
					append(image);
				} else if (media.label.startsWith("audio") || media.label.startsWith("video")) {
					MediaPlayerItem player = new MediaPlayerItem(media.value, media.label);
					player.setLayout(Item.LAYOUT_2 | Item.LAYOUT_NEWLINE_AFTER);
					append(player);
					this.playerItems.addElement(player);
				}
			}
		}
		if (this.article.symbol != null) {
			LinkItem link = new LinkItem("Full Story", this.article.symbol);
			link.setLayout(Item.LAYOUT_2 | Item.LAYOUT_NEWLINE_AFTER);
			link.setFont(ScreenManager.getPlainFont());
			append(link);
		}
		if (this.article.highs.size() == 1) {
			LinkItem comment = new LinkItem("Comment", (String)this.article.highs.elementAt(0));
			comment.setLayout(Item.LAYOUT_2 | Item.LAYOUT_NEWLINE_AFTER);
			comment.setFont(ScreenManager.getPlainFont());
			append(comment);
		} else if (this.article.highs.size() > 1) {
			StringItem label = new StringItem(null, "Comments");
			label.setFont(ScreenManager.getPlainFont());
			append(label);
			for (int i = 0; i < this.article.highs.size(); i++) {
				LinkItem comment = new LinkItem(" <" + (i+1) + ">", (String)this.article.highs.elementAt(i));
				comment.setFont(ScreenManager.getPlainFont());
				if (i == (this.article.highs.size() - 1)) {
					comment.setLayout(Item.LAYOUT_2 | Item.LAYOUT_NEWLINE_AFTER);
				}
				append(comment);
			}
		}
		if (this.article.name != null) {
			// Look up related feed content for the words of the title in the background
			Thread thread = new Thread(new Runnable() {
				private final ItemForm itemForm;
				private final StockInfo shown;
				{
					this.itemForm = ItemForm.this;
					this.shown = ItemForm.this.article;
				}
				public final void run() {
					Tokenizer tokenizer = new Tokenizer(this.shown.name, " -_,;.:?/\\|!@#$%^&*+=~`'\"()[]{}<>\t\n\r\f");
					String[] terms = new String[tokenizer.countTokens()];
					for (int i = 0; i < terms.length; i++) {
						terms[i] = tokenizer.nextToken();
					}
					Ad tmpOwner = RemoteFeedLoader.fetchFeed(terms);
					// unless another article is shown by now
					if (tmpOwner != null && getArticle(this.itemForm) == this.shown) {
						tmpOwner.setLayout(Item.LAYOUT_2 | Item.LAYOUT_NEWLINE_BEFORE);
						this.itemForm.append(tmpOwner);
					}
				}
			});
			thread.start();
		}
	}

	/**
	 * Gets the article.
	 *
	 * @param form the form.
	 * @return the article.
	 */
	public static StockInfo getArticle(ItemForm form) {
		return form.article;
	}
}
