/*
 * Decides at launch whether to show a swipeable guide of four full-screen images or to go straight
 * to MainActivity. The decision combines a has-guide flag kept through SPUtils with the last shown
 * versionCode, stored as a float under "VERSION_KEY" in the default shared preferences, so the
 * guide comes back after a higher version is installed. While the guide is up, a row of dots
 * follows the ViewPager page. The skip text, the button on the last page and a left swipe on the
 * last page all lead to startApp. In this class the has-guide flag is set only in startApp, so
 * leaving the guide any other way shows it again on the next launch.
 */
package com.pelrevio.superior.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrevio.superior.Constant;
import com.pelrevio.superior.R;
import com.pelrevio.superior.tool.SPUtils;
import com.pelrevio.superior.tool.ScreenUtils;
import com.pelrevio.superior.tool.Utils;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("all")
public class IntroActivity extends Activity implements View.OnClickListener {
    /**
     * 图片
     */
    int image[] = new int[]{R.mipmap.welcom_01, R.mipmap.welcom_02, R.mipmap.welcom_03, R.mipmap.welcom_04};
    /**
     * Holds one ImageView per drawable in image. They are built in visibleguide and handed to the
     * adapter, which reuses these same views as pages.
     */
    List<View> images = new ArrayList<>();

    private ViewPager vp;
    private LinearLayout ll_point;
    private Button bt;
    private ImageView[] dots; // 小圆圈数组
    private int currentIndex; // 当前选中的小圆圈所在位置
    /**
     * The last page reported by onPageSelected; the touch listener reads it to tell whether the
     * user is on the final page.
     */
    private int currentPage; // 当前选中的小圆圈所在位置

    /**
     * Backgrounds for the selected dot and the unselected dots.
     */
    private int selectRes = R.drawable.oval_333;
    private int unSelectRes = R.drawable.oval_ccc;

    /**
     * Position of the dot currently drawn as selected. It starts at 0 because addPoint highlights
     * the first dot.
     */
    private int index = 0;

    @SuppressLint({"ClickableViewAccessibility", "ApplySharedPref"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //全屏化沉浸式状态栏
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        int flag = View.SYSTEM_UI_FLAG_IMMERSIVE
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        // Hides the navigation bar in immersive mode; FLAG_FULLSCREEN below hides the status bar
        // as well.
        params.systemUiVisibility = flag;
        window.setAttributes(params);
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Must run before any content is set. That holds because setContentView is reached only
        // later, in visibleguide; when startApp runs instead, no layout is ever set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        //获取版本号
        PackageInfo packageInfo = null;
        try {
            packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        int currentversion = packageInfo.versionCode;
        SharedPreferences msp = PreferenceManager.getDefaultSharedPreferences(this);
        // A missing key reads as 0, so any real versionCode counts as newer.
        Float previousVersion = msp.getFloat("VERSION_KEY", 0);
        // isFirstStart holds the has-guide flag, which becomes true once startApp has run; false
        // means the guide has never been finished.
        boolean isFirstStart = SPUtils.getBoolean(this, Constant.KEY_HAS_GUIDE, false);
        if (!isFirstStart) {
            // 第一次启动展示引导页
            msp.edit().putFloat("VERSION_KEY", currentversion).commit();
            visibleguide();
        } else {
            // The int versionCode is compared against the stored float. Stored 3.0 with installed
            // code 4 shows the guide again and commits 4.0 synchronously first; equal codes go
            // straight to the app.
            if (currentversion > previousVersion) {
                //有新的版本覆盖安装时启动引导页，否则直接进入下一页
                msp.edit().putFloat("VERSION_KEY", currentversion).commit();
                visibleguide();
            } else {
                startApp();
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void visibleguide() {
        // The layout must be set before the findViewById calls below. Building the image views
        // here, not in onCreate, means a returning user never creates them.
        setContentView(R.layout.activity_intro);
        for (int i = 0; i < image.length; i++) {
            ImageView imageView = new ImageView(this);
            imageView.setImageResource(image[i]);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            images.add(imageView);
        }
        ll_point = findViewById(R.id.ll_point);//底部导航
        vp = findViewById(R.id.vp);//viwpager
        bt = findViewById(R.id.gointo_app_bt);
        TextView tv_climb = findViewById(R.id.tv_climb);
        // The skip text enters the app from any page.
        tv_climb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startApp();
            }
        });

        // The dots must exist before the page listener runs, because onPageSelected looks them up
        // by position in ll_point.
        addPoint();
        GuidePagerAdapter guideVpAdapter = new GuidePagerAdapter(images);
        vp.setAdapter(guideVpAdapter);
        vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            //页面选中
            @Override
            public void onPageSelected(int position) {
                //取出上一次页面的点 然后变成未选中
                View oldPointView = ll_point.getChildAt(index);
                // The previous dot goes back to a 10x10 dp unselected dot, and the new one is
                // drawn 20x10 dp with the selected background, both 9 dp from their left
                // neighbour. Moving from page 0 to page 1 shrinks dot 0 and widens dot 1.
                LinearLayout.LayoutParams oldparams = new LinearLayout.LayoutParams(Utils.dip2px(10), Utils.dip2px(10));
                oldparams.leftMargin = Utils.dip2px(9);
                oldPointView.setBackgroundResource(unSelectRes);
                oldPointView.setLayoutParams(oldparams);
                //当前这个点变成选中
                View selectPointView = ll_point.getChildAt(position);
                selectPointView.setBackgroundResource(selectRes);
                LinearLayout.LayoutParams selectParams = new LinearLayout.LayoutParams(Utils.dip2px(20), Utils.dip2px(10));
                selectParams.leftMargin = Utils.dip2px(9);
                selectPointView.setLayoutParams(selectParams);

                // index records which dot to reset on the next change; currentPage is read by the
                // touch listener.
                index = position;//记录点
                currentPage = position;
                if (image.length == 0) {
                    return;
                }
                // The enter button shows only on the last page, position 3 with four images, and
                // is hidden again when the user pages back.
                if (position == image.length - 1) {
                    bt.setVisibility(View.VISIBLE);
                    bt.setOnClickListener(IntroActivity.this);
                } else {
                    bt.setVisibility(View.GONE);

                }
            }

            //页面滚动
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            //页面状态改变
            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Detects a leftward swipe on the last page, where the ViewPager has no next page to move
        // to.
        vp.setOnTouchListener(new View.OnTouchListener() {
            float startX;
            float endX;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        startX = event.getX();
                        break;
                    case MotionEvent.ACTION_UP:
                        endX = event.getX();
                        int screenWidth = ScreenUtils.getScreenWidth(getApplicationContext());
                        if (image.length == 0) {
                            return false;
                        }
                        if (currentPage == image.length - 1) {
                            // The threshold uses integer division of the screen width. On a 1080
                            // px screen it is 216 px, so a finger moving from x 900 to x 600 (300
                            // px left) enters the app. A rightward drag gives a negative distance
                            // and does nothing.
                            if (startX - endX >= screenWidth / 5) {
                                startApp();
                            }
                        }
                        break;
                }
                // Returning false leaves the event to the ViewPager, so normal paging keeps
                // working.
                return false;
            }
        });
    }

    /**
     * 进入主页面
     */
    private void startApp() {
        // Opens the main screen, records the has-guide flag and finishes, so the back key cannot
        // return to the guide.
        Intent i = new Intent(IntroActivity.this, MainActivity.class);
        startActivity(i);
        SPUtils.saveBoolean(IntroActivity.this, Constant.KEY_HAS_GUIDE, true);
        finish();
    }

    @Override
    public void onClick(View v) {
        // The enter button is the only view in this class that uses the activity as its click
        // listener.
        startApp();
    }

    //添加小圆点
    private void addPoint() {
        // One params object is shared by all dots, each 10x10 dp with a 9 dp left margin. The
        // first dot then gets its own 20x10 dp params and the selected background, to match index
        // 0.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Utils.dip2px(10), Utils.dip2px(10));
        for (int i = 0; i < image.length; i++) {
            View v = new View(this);
            v.setBackgroundResource(unSelectRes);
            //设置间隔
            params.leftMargin = Utils.dip2px(9);
            v.setLayoutParams(params);
            v.setEnabled(false);
            ll_point.addView(v);
        }
        View v = ll_point.getChildAt(0);
        v.setBackgroundResource(selectRes);
        v.setLayoutParams(new LinearLayout.LayoutParams(Utils.dip2px(20), Utils.dip2px(10)));
    }

    /**
     * 适配器
     */
    public class GuidePagerAdapter extends PagerAdapter {

        /**
         * The pages are the prebuilt views themselves, and each view is its own key object.
         */
        List<View> list;

        GuidePagerAdapter(List<View> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // Adds the stored view and returns it, so isViewFromObject can match by identity and
            // destroyItem removes the same instance.
            container.addView(list.get(position));
            return list.get(position);
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView(list.get(position));
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }
    }
}
