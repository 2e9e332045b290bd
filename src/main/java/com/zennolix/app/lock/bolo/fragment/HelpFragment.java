/*
 * Displays a bundled HTML page, about.html or help.html, inside a WebView under a parallax header
 * image. getInstance stores the page choice in the arguments, and onCreateView reads it back,
 * loads the file text through UnUsed.ReadFromfile, wraps it in a padded, justified body and hands
 * it to the WebView. Long presses on the page are swallowed. The root view takes focus so it can
 * turn a Back key release into the activity's onBackPressed.
 */
package com.zennolix.app.lock.bolo.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;

import com.zennolix.app.lock.bolo.R;
import com.zennolix.app.lock.bolo.utils.UnUsed;
import com.zennolix.app.lock.bolo.widget.parallax.ParallaxScrollView;

// ---About--Help-----Category Fragment---//
public class HelpFragment extends Fragment {
	private int type = 0;
	/**
	 * A type of 0 loads about.html; any other value loads help.html. The type goes in the
	 * arguments, so a fragment the framework recreates shows the same page.
	 */
	public static HelpFragment getInstance(int type){
		HelpFragment help = new HelpFragment();
		Bundle args = new Bundle();
		args.putInt("type", type);
		help.setArguments(args);
		return help;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The arguments must hold "type", so the fragment is expected to come from getInstance.
		type = getArguments().getInt("type");

		View rootView = inflater.inflate(R.layout.fragment_about, container, false);
		ParallaxScrollView parallax =(ParallaxScrollView) rootView.findViewById(R.id.scrollView1);
		ImageView image = (ImageView) rootView.findViewById(R.id.imageView1);
		parallax.setImageViewToParallax(image);
		
		String str = UnUsed.ReadFromfile(type == 0 ? "about.html" :"help.html", getActivity());
		// The file text replaces %s, which gives justified text with 16px of padding on each side.
		String htmlText = "<html><body style=\"text-align:justify; padding-left:16px;padding-right:16px;  \" > %s </body></Html>";
		 
		
		WebView webView = (WebView) rootView.findViewById(R.id.webview);
		webView.setWebChromeClient(new WebChromeClient());
		
		
		webView.loadData(String.format(htmlText, str), "text/html", "utf-8");
		// Returning true consumes the long press, so no selection or context menu starts on the
		// page.
		webView.setOnLongClickListener(new View.OnLongClickListener() {
	        
	        @Override
	        public boolean onLongClick(View v) {
	            return true;
	        }
	    });
	webView.setLongClickable(false);
		// Key events go to the focused view, so the root view must hold focus for the listener
		// below to see Back.
		rootView.requestFocus();
		rootView.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean consumed = false;
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					// Both the key's down and up come here; one press goes back once, on up.
					if (event.getAction() == KeyEvent.ACTION_UP)
						getActivity().onBackPressed();
					consumed = true;
				}
				return consumed;
			}

		});
		return rootView;
	}
}
