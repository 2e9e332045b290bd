/*
 * Full-screen, swipeable viewer for the image paths passed in the intent's "images" extra, opening
 * at the "index" extra. It configures the global ImageLoader with EncryptedImageDownloader, so
 * each page's "ecrypted:"-prefixed path is decrypted in memory and decoded at reduced size. The
 * top and bottom overlay bars share one Handler and Runnable that hides them. Showing the bars
 * schedules a hide, single taps toggle them, and the Prev/Next buttons wrap around and restart the
 * timer. On ICS and later, system UI visibility changes also show or hide the bars. A count label
 * follows the current page.
 */
package com.zennolix.app.lock.bolo.vault;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennolix.app.lock.bolo.R;
import com.ToxicBakery.viewpager.transforms.AccordionTransformer;
import com.zennolix.app.lock.bolo.vault.common.IConstants;
import com.zennolix.app.lock.bolo.vault.widget.ExtendedViewPager;
import com.zennolix.app.lock.bolo.vault.widget.TouchImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;

public class PhotoViewActivity extends Activity implements GestureDetector.OnDoubleTapListener{

	private ExtendedViewPager pager;
	private LinearLayout linBottom;
	private DisplayImageOptions options;
	private MyPagerAdapter adapter;
	private List<String> items = new ArrayList<String>();
	private int cIndex=0;
	private ImageButton imgNext,imgPrev;
	private RelativeLayout relTop;
	private TextView tvCount;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.v_activity_image_full);
		// Registering this downloader is what lets the adapter's "ecrypted:" URIs be decrypted
		// rather than fetched.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
        .imageDownloader(new EncryptedImageDownloader(this)).build();
		
		BitmapFactory.Options op = new BitmapFactory.Options();
		// A sample size of 2 halves each dimension, so a 2000x1000 image decodes to 1000x500, a
		// quarter of the pixels.
		op.inSampleSize = 2;
		op.inScaled = true;

		options = new DisplayImageOptions.Builder()
        .cacheInMemory(true)
        .decodingOptions(op)
        .bitmapConfig(Bitmap.Config.RGB_565).build();
		// This must run before the adapter calls displayImage on the shared ImageLoader instance.
		ImageLoader.getInstance().init(config);
		items = getIntent().getStringArrayListExtra("images");
		cIndex = getIntent().getIntExtra("index", 0);
		pager =(ExtendedViewPager) findViewById(R.id.pager);
		linBottom = (LinearLayout) findViewById(R.id.linFullViewBottom);
		relTop = (RelativeLayout) findViewById(R.id.relFullViewTop);
		imgNext = (ImageButton) findViewById(R.id.imgNext);
		imgPrev = (ImageButton) findViewById(R.id.imgPrev);
		tvCount = (TextView) findViewById(R.id.textCount);
		
			
		adapter = new MyPagerAdapter();
		pager.setAdapter(adapter);
		pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			
			@Override
			public void onPageSelected(int position) {
				// Positions are zero-based. Position 0 of 5 items shows "1/5".
				tvCount.setText((position+1)+"/"+adapter.getCount());
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		// Sets the label for the starting page here, since the listener above only updates it on
		// later page selections.
		tvCount.setText((cIndex+1)+"/"+adapter.getCount());
		pager.setCurrentItem(cIndex);
		try {
			pager.setPageTransformer(true, AccordionTransformer.class);
		} catch (Fragment.InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		}
		
		imgPrev.setOnClickListener(clicked);
		imgNext.setOnClickListener(clicked);
		final View decorView = getWindow().getDecorView();
		if(IConstants.API>=Build.VERSION_CODES.ICE_CREAM_SANDWICH){
			
			hideNavigationBar();
			
			// The overlays start visible and hide after 3 seconds unless something resets the
			// timer.
			mHandler.postDelayed(mRunnable, 3000);
			
			decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
			    @Override
			    public void onSystemUiVisibilityChange(int visibility) {
			        // When the system bars reappear, the overlays are shown and a fresh 2-second
			        // hide is scheduled. When the bars are hidden, the overlays hide at once and
			        // the pending hide is cancelled.
			        if ((visibility & View.STATUS_BAR_HIDDEN) == 0) {
			        	linBottom.setVisibility(View.VISIBLE);
			        	relTop.setVisibility(View.VISIBLE);
			        	mHandler.removeCallbacks(mRunnable);
						mHandler.postDelayed(mRunnable, 2000);
			        }else{
			        	mHandler.removeCallbacks(mRunnable);
						linBottom.setVisibility(View.GONE);
						relTop.setVisibility(View.GONE);
			        	
			        }
			    }
			});
		}
	}
	public void onBack(View v){
		finish();
	}
	
	private class MyPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object instantiateItem(View collection, int position) {

			TouchImageView img = new TouchImageView(collection.getContext());
			// Single taps on a page reach onSingleTapConfirmed in this activity, which toggles the
			// overlays.
			img.setOnDoubleTapListener(PhotoViewActivity.this);
			
			 // The "ecrypted:" prefix routes the path through EncryptedImageDownloader's decrypt
			 // branch.
			 ImageLoader.getInstance()
		      .displayImage("ecrypted:" + items.get(position) , img , options);
			
			((ViewPager) collection).addView(img, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			return img;
		}

		@Override
		public void destroyItem(View collection, int position, Object view) {
			((ViewPager) collection).removeView((View) view);

		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		/**
		 * Returning null means the adapter keeps no state across configuration changes.
		 */
		@Override
		public Parcelable saveState() {
			return null;
		}
	}
	private View.OnClickListener clicked = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(v.getId() == R.id.imgNext){
				int index = pager.getCurrentItem();
				index++;
				// Wraps forward. With 5 items, index 4 becomes 5, which resets to 0.
				if(index>=adapter.getCount()){
					index = 0;
				}
				pager.setCurrentItem(index,true);
			}else if(v.getId() == R.id.imgPrev){
				int index = pager.getCurrentItem();
				index--;
				// Wraps backward. Index 0 becomes -1, which resets to count-1, for example 4 of 5.
				if(index < 0){
					index = adapter.getCount()-1;
				}
				pager.setCurrentItem(index,true);
			}
			// Any button press restarts the 2-second countdown, so the overlays stay visible while
			// the user is navigating.
			mHandler.removeCallbacks(mRunnable);
			mHandler.postDelayed(mRunnable, 2000);
			
		}
	};
	/**
	 * Created on the main thread, so the posted Runnable changes views on the UI thread.
	 */
	Handler mHandler = new Handler();
	Runnable mRunnable = new Runnable() {
		
		@Override
		public void run() {
			// Hides both overlays only when they are visible, using linBottom's state to stand for
			// both.
			if(linBottom.getVisibility()==View.VISIBLE){
				linBottom.setVisibility(View.GONE);
				relTop.setVisibility(View.GONE);
			}
		}
	};
	private void hideNavigationBar(){
		try{
		final View decorView = getWindow().getDecorView();
		// Low-profile mode dims the system bars instead of removing them. Any failure is silently
		// ignored.
		int uiOptions = View.SYSTEM_UI_FLAG_LOW_PROFILE ;
		decorView.setSystemUiVisibility(uiOptions);
		}catch(Exception e){}
	}
	@Override
	public boolean onDoubleTap(MotionEvent e) {
		return false;
	}
	@Override
	public boolean onDoubleTapEvent(MotionEvent e) {
		return false;
	}
	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		// Toggles the overlays. Hiding cancels the pending timer. Showing schedules a hide after 3
		// seconds.
		if(linBottom.getVisibility()==View.VISIBLE){
			linBottom.setVisibility(View.GONE);
			relTop.setVisibility(View.GONE);
			mHandler.removeCallbacks(mRunnable);
		}else{
			mHandler.removeCallbacks(mRunnable);
			linBottom.setVisibility(View.VISIBLE);
			relTop.setVisibility(View.VISIBLE);
			mHandler.postDelayed(mRunnable, 3000);
			
		}
		return true;
	}
	
}
