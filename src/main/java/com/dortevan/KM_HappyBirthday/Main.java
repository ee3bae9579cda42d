/*
 * Hosts the birthday cake screen. onCreate passes retained state to SplashController, wires the
 * button to relight the candles, lays out the background and cake images, and creates the
 * CakeCandles that runs the scene. onRetainNonConfigurationInstance saves the splash and main
 * layout visibilities for the next controller. onDestroy stops the controller and releases the
 * cake.
 */
package com.dortevan.KM_HappyBirthday;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dortevan.adsplash.SplashController;

public class Main extends Activity {
	private SplashController controller;
	private CakeCandles	cake;

	protected final void lightCake(){
		cake.lightCandles();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// On recreation, the visibility strings from onRetainNonConfigurationInstance reach the
		// controller; on a first start the value is null.
		controller = new SplashController(this, getLastNonConfigurationInstance());

		findViewById(R.id.custlayout).setVisibility(View.VISIBLE);
		findViewById(R.id.custlayout2).setVisibility(View.VISIBLE);
		Button button = (Button) findViewById(R.id.button1);
		button.setBackgroundResource(R.drawable.but1);
		button.setOnClickListener(new ButtonClickListener(this));

		if (cake == null) {
			RelativeLayout layout = (RelativeLayout) this
					.findViewById(R.id.MainLayout);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					getResources().getDimensionPixelSize(R.dimen.bg1a_height));
			// The bottom background gets id 8888 so the other views can be placed above it. Both
			// backgrounds are inserted at index 0, behind the existing children, and bg1 ends up
			// first.
			lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
			ImageView img1 = new ImageView(this);
			img1.setImageResource(R.drawable.bg1a);
			img1.setScaleType(ImageView.ScaleType.FIT_XY);
			img1.setId(8888);
			layout.addView(img1, 0, lp);
			img1 = new ImageView(this);
			img1.setImageResource(R.drawable.bg1);
			img1.setScaleType(ImageView.ScaleType.FIT_XY);
			lp = new RelativeLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.FILL_PARENT);
			lp.addRule(RelativeLayout.ABOVE, 8888);
			layout.addView(img1, 0, lp);

			img1 = (ImageView) this.findViewById(R.id.Imagebg2);
			img1.setPadding(0,
					getResources().getDimensionPixelSize(R.dimen.CakePTop), 0,
					0);
			lp = (RelativeLayout.LayoutParams) img1.getLayoutParams();
			lp.height = getResources().getDimensionPixelSize(R.dimen.bg2_height);
			lp.width = getResources().getDimensionPixelSize(R.dimen.bg2_width);
			lp.addRule(RelativeLayout.CENTER_HORIZONTAL, 1);
			// Passing 0 removes a rule. The negative bottom margin makes the image overlap the
			// bottom background by margin_bot1.
			lp.addRule(RelativeLayout.CENTER_IN_PARENT, 0);
			lp.addRule(RelativeLayout.ABOVE, 8888);
			lp.bottomMargin = getResources().getDimensionPixelSize(
					R.dimen.margin_bot1) * -1;
			img1.setLayoutParams(lp);

			LinearLayout custLayout = (LinearLayout) this.findViewById(R.id.custlayout);
			// The custom layout gets the same size and placement as the cake image, so the two
			// overlap.
			lp = (RelativeLayout.LayoutParams) custLayout.getLayoutParams();
			lp.height = getResources().getDimensionPixelSize(R.dimen.bg2_height);
			lp.width = getResources().getDimensionPixelSize(R.dimen.bg2_width);
			lp.addRule(RelativeLayout.CENTER_HORIZONTAL, 1);
			lp.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
			lp.addRule(RelativeLayout.CENTER_IN_PARENT, 0);
			lp.addRule(RelativeLayout.ABOVE, 8888);
			lp.bottomMargin = getResources().getDimensionPixelSize(
					R.dimen.margin_bot1) * -1;
			custLayout.setLayoutParams(lp);

			layout = (RelativeLayout) this.findViewById(R.id.BDayCake);
			LinearLayout result = (LinearLayout) this
					.findViewById(R.id.BDayCakeResult);
			cake = new CakeCandles(this, layout, result);
		}
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Visibility constants as strings, splash layout first, then main layout.
		return new String[]{String.valueOf(findViewById(R.id.SplashLayout).getVisibility()),
				String.valueOf(findViewById(R.id.MainLayout).getVisibility())};
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		controller.stop();
		// Releasing the cake frees its recorder, player and timers before its views are cleared.
		cake.release();
		findViewById(R.id.MainLayout).setBackgroundResource(0);
		((RelativeLayout)findViewById(R.id.BDayCake)).removeAllViews();
		((LinearLayout)findViewById(R.id.BDayCakeResult)).removeAllViews();
		Runtime.getRuntime().gc();
	}
}
