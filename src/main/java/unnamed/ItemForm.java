/*
 * Shows one StockInfo article as a form. buildItems clears the form, then appends items in a fixed
 * order: an optional ad, the title, one date, one body text, image download links, media players,
 * the full-story link and the comment links. The constructor and showArticle both go through
 * buildItems. showArticle first releases each MediaPlayerItem kept in playerItems, so every player
 * the form appends must also be added to that vector. When the article has a title, a background
 * thread looks up a related ad from the title's words and appends it only if that article is still
 * shown.
 */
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
	 * @param ad the ad, or null.
	 */
	public ItemForm(String label, StockInfo article, Ad ad) {
		super(label);
		this.article = article;
		// The vector must exist before buildItems runs, because buildItems adds each player it
		// creates to it.
		this.playerItems = new Vector();
		buildItems(ad);
	}
	
	/**
	 * Shows another article.
	 *
	 * @param article the article.
	 * @param ad the ad, or null.
	 */
	public final void showArticle(StockInfo article, Ad ad) {
		this.article = article;
		// Release the previous article's players here, because buildItems only deletes items and
		// never calls release on them.
		for (int i = 0; i < this.playerItems.size(); i++) {
			MediaPlayerItem media = (MediaPlayerItem)this.playerItems.elementAt(i);
			if (media != null) {
				media.release();
			}
		}
		this.playerItems = new Vector();
		buildItems(ad);
	}
	
	/**
	 * Builds items.
	 *
	 * @param ad the ad, or null.
	 */
	private void buildItems(Ad ad) {
		// Only a form reused by showArticle has items to clear; on the first build the form is
		// empty.
		if (size() > 0) {
			deleteAll();
		}
		if (ad != null) {
			ad.setLayout(Item.LAYOUT_2 | Item.LAYOUT_NEWLINE_AFTER);
			append(ad);
		}
		if (this.article.title != null) {
			StringItem title = new StringItem(null, this.article.title);
			title.setLayout(Item.LAYOUT_2 | Item.LAYOUT_NEWLINE_AFTER);
			title.setFont(ScreenManager.getBoldFont());
			append(title);
		}
		// At most one date is shown: updated is used only when published is null.
		if (this.article.published != null) {
			StringItem published = new StringItem(null, this.article.published);
			published.setLayout(Item.LAYOUT_2 | Item.LAYOUT_NEWLINE_AFTER);
			published.setFont(ScreenManager.getItalicFont());
			append(published);
		} else if (this.article.updated != null) {
			StringItem updated = new StringItem(null, this.article.updated);
			updated.setLayout(Item.LAYOUT_2 | Item.LAYOUT_NEWLINE_AFTER);
			updated.setFont(ScreenManager.getItalicFont());
			append(updated);
		}
		// The body falls back from content to description to subtitle, so at most one of the three
		// is appended.
		if (this.article.content != null) {
			StringItem content = new StringItem(null, this.article.content);
			content.setLayout(Item.LAYOUT_2 | Item.LAYOUT_NEWLINE_AFTER);
			content.setFont(ScreenManager.getPlainFont());
			append(content);
		} else if (this.article.description != null) {
			StringItem description = new StringItem(null, this.article.description);
			description.setLayout(Item.LAYOUT_2 | Item.LAYOUT_NEWLINE_AFTER);
			description.setFont(ScreenManager.getPlainFont());
			append(description);
		} else if (this.article.subtitle != null) {
			StringItem subtitle = new StringItem(null, this.article.subtitle);
			subtitle.setLayout(Item.LAYOUT_2 | Item.LAYOUT_NEWLINE_AFTER);
			subtitle.setFont(ScreenManager.getPlainFont());
			append(subtitle);
		}
		// Each image string becomes a hyperlink item that downloads and replaces itself only when
		// the user selects it.
		for (int i = 0; i < this.article.images.size(); i++) {
			DownloadImageItem image = new DownloadImageItem((String)this.article.images.elementAt(i));
			image.setLayout(Item.LAYOUT_2 | Item.LAYOUT_NEWLINE_AFTER);
			image.setFont(ScreenManager.getPlainFont());
			append(image);
		}
		for (int i = 0; i < this.article.enclosures.size(); i++) {
			KeyValue enc = (KeyValue)this.article.enclosures.elementAt(i);
			// An enclosure's value is its type and its name is the URL. Entries with either field
			// null, or with a type that is not image, audio or video, add nothing.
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
		// Media entries hold the type in label and the URL in value, the reverse of enclosures.
		// That is why the MediaPlayerItem arguments are swapped: it still gets the URL first and
		// the type second.
		for (int i = 0; i < this.article.media.size(); i++) {
			LabeledValue media = (LabeledValue)this.article.media.elementAt(i);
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
		if (this.article.link != null) {
			LinkItem link = new LinkItem("Full Story", this.article.link);
			link.setLayout(Item.LAYOUT_2 | Item.LAYOUT_NEWLINE_AFTER);
			link.setFont(ScreenManager.getPlainFont());
			append(link);
		}
		// One comment gives a single "Comment" link. Several give a "Comments" label followed by
		// numbered links; with three comments these are " <1>", " <2>", " <3>", and only the last
		// breaks the line.
		if (this.article.comments.size() == 1) {
			LinkItem comment = new LinkItem("Comment", (String)this.article.comments.elementAt(0));
			comment.setLayout(Item.LAYOUT_2 | Item.LAYOUT_NEWLINE_AFTER);
			comment.setFont(ScreenManager.getPlainFont());
			append(comment);
		} else if (this.article.comments.size() > 1) {
			StringItem label = new StringItem(null, "Comments");
			label.setFont(ScreenManager.getPlainFont());
			append(label);
			for (int i = 0; i < this.article.comments.size(); i++) {
				LinkItem comment = new LinkItem(" <" + (i+1) + ">", (String)this.article.comments.elementAt(i));
				comment.setFont(ScreenManager.getPlainFont());
				if (i == (this.article.comments.size() - 1)) {
					comment.setLayout(Item.LAYOUT_2 | Item.LAYOUT_NEWLINE_AFTER);
				}
				append(comment);
			}
		}
		if (this.article.title != null) {
			// Look up an ad related to the words of the title in the background
			Thread thread = new Thread(new Runnable() {
				private final ItemForm itemForm;
				private final StockInfo shown;
				{
					this.itemForm = ItemForm.this;
					// The article is captured at build time so the thread can later check, by
					// identity, whether showArticle has replaced it.
					this.shown = ItemForm.this.article;
				}
				public final void run() {
					// The title is split on spaces and punctuation, and the terms array is sized
					// from countTokens before the tokens are read in order.
					Tokenizer tokenizer = new Tokenizer(this.shown.title, " -_,;.:?/\\|!@#$%^&*+=~`'\"()[]{}<>\t\n\r\f");
					String[] terms = new String[tokenizer.countTokens()];
					for (int i = 0; i < terms.length; i++) {
						terms[i] = tokenizer.nextToken();
					}
					Ad relatedAd = RemoteFeedLoader.fetchAd(terms);
					// unless another article is shown by now
					if (relatedAd != null && getArticle(this.itemForm) == this.shown) {
						// The ad lands after every other item, starting on a new line.
						relatedAd.setLayout(Item.LAYOUT_2 | Item.LAYOUT_NEWLINE_BEFORE);
						this.itemForm.append(relatedAd);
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
		// Static accessor the background ad thread uses to read the form's current article.
		return form.article;
	}
}
