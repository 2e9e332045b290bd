/*
 * Reads the release list from the app's changelog XML resource into Release objects and shows them
 * as one styled, scrollable text in an AlertDialog. show() takes every release, while the
 * protected getReleases and show(int, List) let a subclass pick its own title and subset, as
 * WhatsNewDialog does with the first release. The activity given to the constructor is both the
 * resource source and the dialog's context.
 */
package com.zennolix.app.lock.bolo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.res.XmlResourceParser;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.widget.ScrollView;
import android.widget.TextView;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the version history kept in res/xml/changelog:
 * {@code <changelog><release version="1.0" versioncode="1"><change>...</change></release></changelog>},
 * newest release first.
 */
public class ChangeLogDialog {

	/**
	 * Used for resources, for building the views and as the dialog's owner; show checks
	 * isFinishing on it before building anything.
	 */
	protected final Activity mActivity;

	public ChangeLogDialog(Activity activity) {
		mActivity = activity;
	}

	/**
	 * One release of the change log.
	 */
	protected static class Release {
		String version;
		int versionCode;
		final List<String> changes = new ArrayList<String>();
	}

	public void show() {
		// Every release is shown in file order, so "newest first" holds only if the XML lists them
		// that way.
		show(R.string.text__version_history, getReleases());
	}

	/**
	 * Reads the releases of res/xml/changelog in their order in the file.
	 */
	protected List<Release> getReleases() {
		List<Release> releases = new ArrayList<Release>();
		XmlResourceParser parser = mActivity.getResources().getXml(R.xml.changelog);
		try {
			Release release = null;
			int event = parser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				if (event == XmlPullParser.START_TAG) {
					if ("release".equals(parser.getName())) {
						release = new Release();
						release.version = parser.getAttributeValue(null, "version");
						// A missing or non-numeric versioncode becomes 0.
						release.versionCode = parser.getAttributeIntValue(null, "versioncode", 0);
						releases.add(release);
					} else if ("change".equals(parser.getName()) && release != null) {
						// A change before any release tag is skipped. nextText reads up to the
						// matching end tag, and trim drops the XML indentation around the text.
						release.changes.add(parser.nextText().trim());
					}
				}
				event = parser.next();
			}
		} catch (Exception e) {
			// A parse error is only printed, and the releases read up to that point are still
			// returned.
			e.printStackTrace();
		} finally {
			// Runs on success and on failure, so the parser is always closed.
			parser.close();
		}
		return releases;
	}

	/**
	 * Shows the releases, each as a bold version line followed by its changes.
	 */
	protected void show(int title, List<Release> releases) {
		// A delayed show may come after the activity has gone.
		if (mActivity.isFinishing())
			return;

		SpannableStringBuilder text = new SpannableStringBuilder();
		for (Release release : releases) {
			// A blank line goes between releases but not before the first.
			if (text.length() > 0)
				text.append("\n\n");
			int start = text.length();
			text.append("Version ").append(release.version);
			// The bold span covers only the version line: for "1.0" it runs from start 0 to 11.
			// EXCLUSIVE_EXCLUSIVE keeps the bullets appended next from growing into it.
			text.setSpan(new StyleSpan(Typeface.BOLD), start, text.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			for (String change : release.changes)
				text.append("\n\u2022 ").append(change);
		}

		// 16 dp in pixels: at density 2.0 this is 32 px on every side.
		int padding = (int) (16 * mActivity.getResources().getDisplayMetrics().density);
		TextView textView = new TextView(mActivity);
		textView.setPadding(padding, padding, padding, padding);
		textView.setText(text);
		ScrollView scrollView = new ScrollView(mActivity);
		// The ScrollView lets a long history scroll inside the dialog.
		scrollView.addView(textView);

		// A null listener means the close button only dismisses the dialog.
		new AlertDialog.Builder(mActivity).setTitle(title).setView(scrollView)
				.setPositiveButton(R.string.changelog_close, null).show();
	}
}
