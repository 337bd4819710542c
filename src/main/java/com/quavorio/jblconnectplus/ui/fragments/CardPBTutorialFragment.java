/*
 * Shows a three-page tutorial in a ViewPager and reports a screen view to Analytics once its view
 * is created. onCreateView builds a TutorialPagerAdapter for three pages, opens on page 0 and
 * keeps neighbouring pages alive before calling trackScreen.
 */
package com.quavorio.jblconnectplus.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.quavorio.ble.jbllink.R;
import com.quavorio.jblconnectplus.util.Analytics;
import com.quavorio.jblconnectplus.widget.adapter.TutorialPagerAdapter;

public class CardPBTutorialFragment extends Fragment{
	public static final String TAG="StereoTutorialFragment";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	private ViewPager viewPager;
	View shadowLayout;
	private LinearLayout indicatorLayout;
	private ImageView dotOne;
	private ImageView dotTwo;
	private ImageView dotThree;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, null);
		View view = inflater.inflate(R.layout.fragment_stereo_tutorial, container, false);
		viewPager=(ViewPager)view.findViewById(R.id.speaker_view_pager);
		shadowLayout = view.findViewById(R.id.shadowLayout);
		TutorialPagerAdapter adapter=new TutorialPagerAdapter(this,3);
	    viewPager.setAdapter(adapter);
	    viewPager.setCurrentItem(0);
	    // With three pages, a limit of two keeps every page created, so swiping never rebuilds
	    // one.
	    viewPager.setOffscreenPageLimit(2);

		trackScreen();

		return view;
	}
	public void trackScreen(){
		// Skipped when the fragment has no activity, because Analytics.trackScreen is given the
		// activity.
		if(getActivity() !=null){
			Analytics.trackScreen("StereoTutorial Screen",getActivity());//埋点
		}
	}
}
