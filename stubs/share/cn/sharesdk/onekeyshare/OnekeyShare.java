package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.content.Intent;

/**
 * A plain stand-in for the share/sign-in service SDK: it keeps what the app sets and hands the
 * title, text and URL to Android's share chooser.
 */
public class OnekeyShare {
	private String title = "";
	private String text = "";
	private String url = "";

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTitleUrl(String titleUrl) {
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setImageUrl(String imageUrl) {
	}

	public void setImagePath(String imagePath) {
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setComment(String comment) {
	}

	public void setSite(String site) {
	}

	public void setSiteUrl(String siteUrl) {
	}

	public void disableSSOWhenAuthorize() {
	}

	public void setWeiBourl(String weiBourl) {
	}

	public void show(Context context) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		intent.putExtra(Intent.EXTRA_TEXT, text + " " + url);
		context.startActivity(Intent.createChooser(intent, title));
	}
}
