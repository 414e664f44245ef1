/*
 * Shows a swipeable three-page image guide with a row of indicator dots, then sends the user to
 * the main screen or the login screen. onCreate stores a boolean preference, reads the saved
 * token, builds one full-page ImageView per entry of guideImages, gives them to the pager adapter,
 * binds the dots already present in the layout, and registers the activity as the page listener.
 * Each page change goes through selectPage, which moves the selected state from one dot to another
 * and widens the active dot. On the last page, selectPage hides the dots and shows the start
 * button.
 */
package com.dorvizo.qixun;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dorvizo.qixun.utils.PreferenceStore;

import java.util.ArrayList;

public class GuideActivity extends Activity implements ViewPager.OnPageChangeListener {

    /**
     * The length of this array sets the page count and the number of dots read from the layout, so
     * the dot container must hold at least this many children.
     */
    private static int[] guideImages = {R.mipmap.icon_guide_1, R.mipmap.icon_guide_2, R.mipmap.icon_guide_3};
    private ArrayList<ImageView> pageViews;
    private ImageView[] dotViews;
    private ImagePagerAdapter pagerAdapter;
    /**
     * Index of the page whose dot is selected; it starts at 0 to match initDots, which selects the
     * first dot.
     */
    private int currentPage = 0;
    /**
     * Read once in onCreate; the start button compares it with the empty string to choose the next
     * screen.
     */
    String userToken;

    ViewPager viewPager;

    LinearLayout dotsLayout;

    Button startButton;

    /**
     * dip转为PX
     */
    private int dpToPx(Context context, float dipValue) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel, e.g. 10 dp at density 2.75
        // gives 27.5 + 0.5 = 28 px instead of 27.
        return (int) (dipValue * density + 0.5f);
    }

    /**
     * 开始按钮点击事件
     */
    private void initStartButton() {
        startButton = findViewById(R.id.btn_start);
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                // 已经存在token,跳过登录页面
                if (!userToken.equals("")) {
                    intent = new Intent(GuideActivity.this, MainActivity.class);
                } else {
                    intent = new Intent(GuideActivity.this, LoginActivityNew.class);
                }
                startActivity(intent);
                // Finishing removes the guide from the back stack, so Back from the next screen
                // does not return here.
                GuideActivity.this.finish();
            }
        });
    }

    /**
     * 初始化底部指示点，记载效果
     */
    private void initDots() {
        dotsLayout = (LinearLayout) findViewById(R.id.ll_dots);
        // Dots are not created here: they are taken by index from the existing children of
        // ll_dots, and each tag holds its index.
        dotViews = new ImageView[guideImages.length];

        for (int i = 0; i < dotViews.length; i++) {
            dotViews[i] = (ImageView) dotsLayout.getChildAt(i);
            if (i == 0) {
                dotViews[i].setSelected(true);
            } else {
                dotViews[i].setSelected(false);

            }
            dotViews[i].setTag(i);
        }
    }

    /**
     * 每个页面的布局，准备三页viewpage要显示的数据。
     */
    private void initPages() {
        // A single LayoutParams instance is shared by every page view.
        ViewPager.LayoutParams params = new ViewPager.LayoutParams();
        pageViews = new ArrayList<>();
        for (int i = 0; i < guideImages.length; i++) {
            ImageView imageView = new ImageView(this);
            imageView.setLayoutParams(params);
            imageView.setImageResource(guideImages[i]);
            // FIT_XY stretches each image to fill the page without keeping its aspect ratio.
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            pageViews.add(imageView);
        }
    }

    /**
     * 选择页面，并且更新指示点背景效果
     *
     * @param position
     */
    private void selectPage(int position) {
        // Negative positions and positions past guideImages.length are ignored, and reselecting
        // the current page is ignored too, so dot state changes only on a real move.
        if (position < 0 || position > guideImages.length) {
            return;
        }

        if (currentPage == position) {
            return;
        }

        // Because currentPage differs from position here, selecting the new dot and clearing the
        // old one never touch the same view.
        dotViews[position].setSelected(true);
        dotViews[currentPage].setSelected(false);
        updateDotSizes(position);
        currentPage = position;
        // Index 2 is the last of the three guide images. For example, swiping from page 1 to 2
        // shows the button and hides the dots, and swiping back reverses this.
        if (currentPage == 2){
            startButton.setVisibility(View.VISIBLE);
            dotsLayout.setVisibility(View.GONE);
        } else {
            dotsLayout.setVisibility(View.VISIBLE);
            startButton.setVisibility(View.GONE);
        }
    }

    /**
     * 更新指示点背景效果时修改对应点的大小
     *
     * @param position
     */
    private void updateDotSizes(int position) {
        // The active dot becomes 30×10 dp and every other dot 10×10 dp. Every dot is rewritten, so
        // the previous one shrinks back. Until the first page change, the sizes come from the
        // layout.
        for (int i = 0; i < dotViews.length; i++) {
            if (position == i) {
                ViewGroup.LayoutParams params = dotViews[i].getLayoutParams();
                params.height = dpToPx(this, 10f);
                params.width = dpToPx(this, 30f);
                dotViews[i].setLayoutParams(params);
            } else {
                ViewGroup.LayoutParams params = dotViews[i].getLayoutParams();
                params.height = dpToPx(this, 10f);
                params.width = dpToPx(this, 10f);
                dotViews[i].setLayoutParams(params);
            }
        }
    }

    /**
     * Only the final page selection matters, so the scroll callbacks are left empty.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageSelected(int index) {
        selectPage(index);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);

        // Sets the flag to true as soon as the guide opens, before the user reaches the last page.
        PreferenceStore.getInstance(GuideActivity.this).putBoolean(StringDecoder.decode(""), true);
        userToken = PreferenceStore.getInstance(GuideActivity.this).getString(StringDecoder.decode(""));
        viewPager = (ViewPager) this.findViewById(R.id.vp_pager);
        initPages();
        pagerAdapter = new ImagePagerAdapter(pageViews);
        viewPager.setAdapter(pagerAdapter);
        // Dots and the start button are bound before the listener is added, so selectPage never
        // runs while dotViews or startButton are still unset.
        initDots();
        initStartButton();
        viewPager.addOnPageChangeListener(this);

    }
}
