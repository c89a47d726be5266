/*
 * Base class for AdapterView lists backed by a plain array, where subclasses supply only a layout
 * id and a bind step. getView asks ItemHolder.obtain for a holder, then lets bindView fill it.
 * obtain either inflates a new row or recovers the holder stored as the recycled row's tag.
 * ItemHolder caches child views by id, so a recycled row skips repeated findViewById calls.
 */
package com.lantavel.mfstudy.ui.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class ObjectArrayAdapter<T> extends android.widget.BaseAdapter {
    protected Context context;
    protected T[] items;

    public ObjectArrayAdapter(Context context) {
        this.context = context;
    }

    /**
     * This only swaps the array, so the caller must call notifyDataSetChanged for the list to
     * redraw.
     */
    public void setItems(T[] items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.length;
    }

    @Override
    public Object getItem(int position) {
        return items == null ? null : items[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemHolder holder = ItemHolder.obtain(context, convertView, parent, getLayoutId());
        bindView(holder, position);
        return holder.getRootView();
    }

    protected abstract void bindView(ItemHolder holder, int position);

    protected abstract int getLayoutId();

    public static class ItemHolder {
        private final SparseArray<View> views = new SparseArray<>();
        private View rootView;

        private ItemHolder(Context context, ViewGroup parent, int layoutId) {
            rootView = LayoutInflater.from(context).inflate(layoutId, parent, false);
            rootView.setTag(this);
        }

        /**
         * A non-null convertView must be a row this class inflated, since its tag is cast back to
         * ItemHolder.
         */
        public static ItemHolder obtain(Context context, View convertView, ViewGroup parent, int layoutId) {
            if (convertView == null) {
                return new ItemHolder(context, parent, layoutId);
            }
            return (ItemHolder) convertView.getTag();
        }

        @SuppressWarnings({"unchecked"})
        public <T extends View> T findView(int id) {
            // An id that was not found is stored as null and is looked up again on each call.
            View view = views.get(id);
            if (view == null) {
                view = rootView.findViewById(id);
                views.put(id, view);
            }
            return (T) view;
        }

        public View getRootView() {
            return rootView;
        }
    }
}
