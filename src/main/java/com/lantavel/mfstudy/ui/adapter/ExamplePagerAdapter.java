/*
 * Pages through a list of title strings, showing each as a centred black TextView created on
 * demand. getItemPosition matches a page back to its title text, so after a data change, pages
 * whose title is still listed are kept at the title's new index and the rest are dropped.
 */
package com.lantavel.mfstudy.ui.adapter;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

public class ExamplePagerAdapter extends PagerAdapter {

    private List<String> titles;

    @Override
    public int getCount() {
        return titles == null ? 0 : titles.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        TextView view = new TextView(container.getContext());
        view.setText(titles.get(position));
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.BLACK);
        view.setTextSize(24);
        //给界面View添加到ViewPager
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        String title = ((TextView) object).getText().toString();
        int index = titles.indexOf(title);
        //如果index为-1，即把当前的view移除
        //如果index不为-1 返回index下标，view复用
        if (index >= 0) {
            return index;
        } else {
            return POSITION_NONE;
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page's key object is its view, so an identity comparison is enough.
        return view == object;
    }

    /**
     * ViewPager的indicator会调用这个方法当作自己的title
     *
     * @param position 位置
     * @return title
     */
    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
