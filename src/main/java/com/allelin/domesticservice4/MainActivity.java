/*
 * Serves as the main screen: it hosts three fragment pages (orders, clients, me) in a ViewPager
 * and restyles a four-part tab header whenever the page changes. Tab icons come from BitmapCache
 * as 200×200 bitmaps wrapped in drawables, and the cache is cleared in onPause. Layout click
 * callbacks and activity results are forwarded to the fragment at currentIndex, which
 * onPageSelected keeps in step with the pager. Pressing back twice within QUIT_INTERVAL closes the
 * activity. The current operator is read from and written to MyApplication, where LoginActivity
 * stores it.
 */
package com.allelin.domesticservice4;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.allelin.domesticservice4.application.MyApplication;
import com.allelin.domesticservice4.bean.Vender;
import com.allelin.domesticservice4.fragment.BaseFragment;
import com.allelin.domesticservice4.fragment.FragmentClient;
import com.allelin.domesticservice4.fragment.FragmentMe;
import com.allelin.domesticservice4.fragment.FragmentOrder;
import com.allelin.domesticservice4.utils.BitmapCache;
import com.allelin.domesticservice4.utils.BitmapUtils;
import com.allelin.domesticservice4.utils.UpdateUtils;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends FragmentActivity {

	/**
	 * The value is in milliseconds: a second back press must come within 2 seconds of the first to
	 * close the activity.
	 */
	private static final int QUIT_INTERVAL = 2000;

	private FragmentPagerAdapter mAdapter;
	private ViewPager mViewPager;
	/**
	 * List position is page index: 0 order, 1 client, 2 me. The list is filled by initView, which
	 * must run before the adapter is set, because the adapter reads its size and items from here.
	 */
	private List<BaseFragment> mFragments = new ArrayList<BaseFragment>();
	/**
	 * This is set in onCreate after the layout loads and is used by getCachedDrawable and onPause.
	 */
	private BitmapCache mapCache;

	private ImageView clientTabImage;
	private ImageView orderTabImage;
	private ImageView meTabImage, iv_waitdo;
	private TextView clientTabText;
	private TextView orderTabText;
	private TextView tv_waitdo;
	private TextView meTabText;
	
	/**
	 * It starts at 0, so the first back press always gives a difference far above 2000 and only
	 * shows the hint.
	 */
	private long lastBackPressedTime=0;
	/**
	 * This index selects the fragment that receives forwarded clicks and activity results;
	 * onPageSelected updates it.
	 */
	private int currentIndex = 0;

	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);

			// Every message is treated as a String to toast; what is not checked.
			String reason = (String) msg.obj;
			Toast.makeText(MainActivity.this, reason, Toast.LENGTH_SHORT)
					.show();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			setContentView(R.layout.activity_main);
		} catch (Exception e) {
			// what stays at its default here, which is fine because the handler ignores it.
			Message msg = mHandler.obtainMessage();
			msg.obj = "主人，我内存太小，无法加载页面";
			msg.sendToTarget();

			finish();
			return;
		}

		/* 获取bitmapCache实例并保存到成员变量中，方便以后读取 */
		mapCache = BitmapCache.getInstance();

		/* 设置背景 */
		LinearLayout viewpagerLayout = (LinearLayout) findViewById(R.id.id_ll_main);
		BitmapUtils.initBackground(viewpagerLayout);

		// 初始化View
		initView();

		// 检查版本更新
		UpdateUtils.UicheckUpdate(MainActivity.this);

		/*
		 * 创建Adaper,这一个PagerAdapter适配器是迎合ViewPager的 mAdapter是相当于
		 * mViewPager的适配器设置，都属于桥梁
		 */
		mAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {

			// 重写方法获得页卡的数量
			public int getCount() {
				// The page count is the list size, which is 3 after initView.
				return mFragments.size();
			}

			// 重写该方法获得第index个页卡
			public Fragment getItem(int index) {
				return mFragments.get(index);
			}
		};
		// 为mViewPager设置适配器Adaper mAdapter
		mViewPager.setAdapter(mAdapter);
		/*在ViewPager中加入Fragment的时候只能加入当前Fragment和当前Fragment的左边一个和右边一个* */
		mViewPager.setOffscreenPageLimit(0);
		// 监听页卡切换事件
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				// All four header items are reset first, then only the selected page's text and
				// icon are highlighted. The "waitdo" item has no page, so it always keeps its
				// default look.
				resetTextView();
				switch (position) {
				case 0:
					orderTabText.setTextColor(getResources().getColor(
							R.color.orange));
					orderTabImage
							.setBackgroundDrawable(getCachedDrawable(R.drawable.order_selected));
					break;
				case 1:
					clientTabText.setTextColor(getResources().getColor(
							R.color.orange));
					clientTabImage
							.setBackgroundDrawable(getCachedDrawable(R.drawable.client_selected));
					break;
				case 2:
					meTabText.setTextColor(getResources().getColor(
							R.color.orange));
					meTabImage
							.setBackgroundDrawable(getCachedDrawable(R.drawable.me_selected));
					break;
				}
				// currentIndex is updated after restyling. Tab taps in doSelect call
				// setCurrentItem, which ends up here when the page changes, so clicks always
				// follow the visible page.
				currentIndex = position;
			}
		});
		// 设置ViewPager的起始界面，即第1个页卡（页卡以0开始）
		mViewPager.setCurrentItem(0);

		// The starting look is set directly here, matching what onPageSelected(0) would produce,
		// because selecting page 0 while it is already current does not rely on the listener.
		orderTabImage.setBackgroundDrawable(getCachedDrawable(R.drawable.order_selected));
		clientTabImage
				.setBackgroundDrawable(getCachedDrawable(R.drawable.client));
		iv_waitdo.setBackgroundDrawable(getCachedDrawable(R.drawable.goverment));
		meTabImage
				.setBackgroundDrawable(getCachedDrawable(R.drawable.me));
	}

	/**
	 * This puts every header item back to black text and its unselected icon.
	 */
	protected void resetTextView() {
		clientTabText.setTextColor(getResources().getColor(R.color.black));
		orderTabText.setTextColor(getResources().getColor(R.color.black));
		tv_waitdo.setTextColor(getResources().getColor(R.color.black));
		meTabText.setTextColor(getResources().getColor(R.color.black));
		clientTabImage
				.setBackgroundDrawable(getCachedDrawable(R.drawable.client));
		orderTabImage
				.setBackgroundDrawable(getCachedDrawable(R.drawable.order));
		iv_waitdo.setBackgroundDrawable(getCachedDrawable(R.drawable.goverment));
		meTabImage
				.setBackgroundDrawable(getCachedDrawable(R.drawable.me));
	}
	
	@Override
	protected void onPause() {
		/*清理缓存*/
		mapCache.clearCache();
		
		super.onPause();
	}

	/* 从缓存中读取图片并包装为Drawable */
	private Drawable getCachedDrawable(int id) {
		// Each call wraps whatever bitmap the cache returns for this resource id at 200 by 200 in
		// a new drawable; onPause clears the cache between uses.
		Bitmap bit = mapCache.getBitmap(id, this, 200, 200);
		return new BitmapDrawable(bit);
	}

	// 初始化头标

	private void initView() {
		// 初始化ViewPager
		mViewPager = (ViewPager) findViewById(R.id.id_viewpager);
		// 初始化的头标
		clientTabText = (TextView) findViewById(R.id.id_tv_client);
		orderTabText = (TextView) findViewById(R.id.id_tv_order);
		tv_waitdo = (TextView) findViewById(R.id.id_tv_waitdo);
		meTabText = (TextView) findViewById(R.id.id_tv_me);

		clientTabImage = (ImageView) findViewById(R.id.id_iv_client);
		orderTabImage = (ImageView) findViewById(R.id.id_iv_order);
		iv_waitdo = (ImageView) findViewById(R.id.id_iv_waitdo);
		meTabImage = (ImageView) findViewById(R.id.id_iv_me);

		// 分别对每个页卡实例化
		FragmentOrder fOrder = new FragmentOrder();
		FragmentClient fClient = new FragmentClient();
		FragmentMe fMe = new FragmentMe();

		// The add order fixes the page indices used by onPageSelected and doSelect.
		mFragments.add(fOrder);
		mFragments.add(fClient);
		mFragments.add(fMe);
	}

	/* 根据用户选择，切换Fragment */
	public void doSelect(View v) {
		switch (v.getId()) {
		/* 切换显示预约信息 */
		case R.id.id_tab_order:
			// Header indices match the mFragments order, so tapping a tab shows the matching
			// fragment.
			mViewPager.setCurrentItem(0);
			break;
		/* 切换显示我的客户 */
		case R.id.id_tab_client:
			mViewPager.setCurrentItem(1);
			break;
		/* 切换显示我的信息 */
		case R.id.id_tab_me:
			mViewPager.setCurrentItem(2);
			break;
		}
	}

	public void doClick(View v) {
		// Layout onClick callbacks land here and go to the visible fragment; for example, with the
		// client page showing, currentIndex is 1 and FragmentClient.doClick receives the view.
		mFragments.get(currentIndex).doClick(v);
	}

	@Override
	public void onBackPressed() {
		// Example: the last press was at 5000 ms and a new press comes at 6500 ms; 1500 is under
		// 2000, so the activity finishes. A press at 8000 ms instead gives 3000, so the time is
		// recorded and the hint shown.
		if (System.currentTimeMillis() - lastBackPressedTime < QUIT_INTERVAL) {
			finish();
		} else {
			lastBackPressedTime = System.currentTimeMillis();
			Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// After the default handling, the result is passed to the fragment on the current page,
		// regardless of which page started the request.
		mFragments.get(currentIndex).onActivityResult(requestCode, resultCode, data);
	}

	/* 获取当前操作员 */
	public Vender getCurrentOperator() {
		// The operator lives in the application object, so it is shared with LoginActivity, which
		// sets it at login, and survives this activity being recreated.
		MyApplication application = (MyApplication) getApplication();
		return application.getOperator();
	}
	
	/*设置当前操作员*/
	public void setCurrentOperator(Vender o){
		MyApplication application = (MyApplication) getApplication();
		application.setOperator(o);
	}
}
