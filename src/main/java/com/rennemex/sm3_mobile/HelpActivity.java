/*
 * Shows a swipeable tutorial of nine images in a ViewPager, with a row of dot indicators for the
 * first eight. Selecting the last page, or tapping the close image, starts LoginActivity with
 * CLEAR_TOP, finishes this screen and fades out. The inner PagerAdapter inflates one page layout
 * per position and sets that position's drawable as the image background. The activity also
 * registers itself in the application's mMainContext field.
 */
package com.rennemex.sm3_mobile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

public class HelpActivity extends Activity {
    // 슬라이드로 보여줄 이미지 리소스 ID 목록
    MyApplication mApp ;
    /**
     * The list order is the page order. Its last entry is the page that ends the tutorial, and it
     * gets no dot.
     */
    ArrayList<Integer> mArrayDrawable = new ArrayList<Integer>();
    TextView[] dot;
    public LinearLayout layout_dot;
    public ImageView btn_close;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);

         mApp = ((MyApplication)this.getApplication());
        mApp.mMainContext = this;
        layout_dot = (LinearLayout) findViewById(R.id.layout_dot);
        btn_close = (ImageView) findViewById(R.id.btn_close);

        mArrayDrawable.add(R.drawable.main_1);
        mArrayDrawable.add(R.drawable.main_2);
        mArrayDrawable.add(R.drawable.main_3);
        mArrayDrawable.add(R.drawable.main_4);
        mArrayDrawable.add(R.drawable.main_5);
        mArrayDrawable.add(R.drawable.main_6);
        mArrayDrawable.add(R.drawable.main_7);
        mArrayDrawable.add(R.drawable.main_8);
        mArrayDrawable.add(R.drawable.white_back);


        btn_close.setOnClickListener((View v) ->{

            Intent intent = new Intent(getApplicationContext(), LoginActivity.class);// 이동할 컴퍼넌트 명시
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
            overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);

        });

        CustomPagerAdapter adapter = new CustomPagerAdapter(getApplicationContext(), mArrayDrawable);
        // 선언한 뷰페이저, 어답터 와 연결
       ViewPager  viewpager = (ViewPager) findViewById(R.id.pager);
        viewpager.setAdapter(adapter);

        // Draws the first set of dots with page 0 highlighted, because no page change has fired
        // yet.
        addDot(0);

        //페이지가 변경될때
        viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Only pages 0 to 7 have dots. Page 8 is left out, so its dot array slot is null,
                // and highlighting it would throw.
                if(position < 8){
                    addDot(position);
                }
                // Reaching the final page ends the tutorial as soon as it is selected.
                if(position ==mArrayDrawable.size() -1){
                    endTutorial();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    public void addDot(int page_position){
        // Rebuilds the whole dot row on each call. The array has nine slots, but only the first
        // eight are filled, so page_position must be 0 to 7.
        dot = new TextView[ mArrayDrawable.size()];
        layout_dot.removeAllViews();

        for (int i = 0 ; i<dot.length-1 ; i++){
            dot[i] = new TextView(this);
            dot[i].setText(Html.fromHtml("&#9679;"));
            dot[i].setTextSize(7);
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Margins are in pixels, not dp.
            param.leftMargin = 10 ;
            param.rightMargin = 10 ;
            dot[i].setLayoutParams(param);
            dot[i].setTextColor(getResources().getColor(R.color.gray));

            layout_dot.addView(dot[i]);
        }
        dot[page_position].setTextColor(getResources().getColor(R.color.black));


    }

    // 뷰페이저에 적용될 어답터 클래스
    class  CustomPagerAdapter extends PagerAdapter {
        Context context;
        ArrayList<Integer> drawables;
        // 컨텍스트, 이미지 리소스 ID를 가진 ArrayList 을 받는다.
        public CustomPagerAdapter(Context context, ArrayList<Integer> drawables) {
            this.context = context;
            this.drawables = drawables;
        }
        // 뷰페이저에 들어갈 이미지 갯수
        @Override
        public int getCount() {
            return drawables.size();
        }

        @Override
        public boolean isViewFromObject(View v, Object obj) {
            // The page view itself is the key object that instantiateItem returns, so the view and
            // the key are matched by identity.
            return v == obj;
        }
        // 뷰페이저에서 보여질 아이템
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(R.layout.content_help, container, false);

            ImageView image = (ImageView) view.findViewById(R.id.image);
            // 이미지 값 받아와서 보여주기
            image.setBackgroundResource(drawables.get(position));
            // The view must be added to the container and returned as the key, so that
            // isViewFromObject and destroyItem can match it later.
            container.addView(view);
            return view;
        }
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }


    }
    private void endTutorial(){
        Intent intent = new Intent(getApplicationContext(), LoginActivity.class);// 이동할 컴퍼넌트 명시
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
    }

}
