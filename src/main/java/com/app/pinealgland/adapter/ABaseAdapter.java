/*
 * Base list adapter that keeps its items in a List, recycles row views through a holder stored in
 * each view's tag, and adds list mutators plus shared progress dialog and toast helpers.
 * Subclasses supply the layout id for a position, create the holder and bind an item to it;
 * getView calls these three in that order. addItem, addItemPosition, clear and remove call
 * notifyDataSetChanged, while setItem does not.
 */
package com.app.pinealgland.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.app.pinealgland.utils.UIUtil;

import java.util.ArrayList;
import java.util.List;

public abstract class ABaseAdapter<T, H extends BaseViewHolder> extends BaseAdapter {

    private Context mContext;
    /**
     * Never null after construction: a null list argument is replaced with a new empty ArrayList,
     * and a non-null one is kept by reference, so changes made to it elsewhere show up in the
     * adapter.
     */
    protected List<T> mList;
    private ProgressDialog mProgressDialog;

    public ABaseAdapter(Context context) {
        // Starts with an empty list, since the null is replaced in the two-argument constructor.
        this(context, null);
    }

    public ABaseAdapter(Context context, List<T> list) {
        this.mContext = context;
        if (list == null) {
            mList = new ArrayList<T>();
        } else {
            mList = list;
        }
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public T getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so an item's id changes when items before it are inserted
        // or removed.
        return position;
    }

    protected Context getContext() {
        return mContext;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View currentFocus = ((Activity) mContext).getCurrentFocus();

        H vh = null;
        // A layout id of 0 skips inflating and binding, and the given convertView, possibly null,
        // is returned unchanged.
        int layoutId = getItemLayoutViewId(position);
        if (layoutId != 0) {
            if (convertView != null) {
                // 如果某一项是比较大或者复杂的View用convertView的时候，就会有一闪而过的效果，
                // 在tag中保存一个layoutId来区分convertView
                BaseViewHolder b = (BaseViewHolder) convertView.getTag();
                // The tag must be a BaseViewHolder. For example, if position 3 asks for layout A
                // but the recycled row was built from layout B, convertView is dropped and a fresh
                // A view is inflated, so a holder of the wrong type is never bound.
                if (b.layoutId != layoutId) {
                    convertView = null;
                } else {
                    vh = (H) convertView.getTag();
                }
            }

            if (convertView == null || vh == null) {
                // With a null parent and attachToRoot false, the root layout_ attributes of the
                // XML are not applied to the new view.
                convertView = LayoutInflater.from(getContext()).inflate(layoutId, null, false);

                vh = getVieHolder(convertView, position);
                // The layout id is stored before the view is tagged, so the check above can
                // compare it the next time this view is recycled.
                vh.layoutId = layoutId;
                convertView.setTag(vh);
            }

            T entity = getItem(position);
            // Binding runs for both fresh and recycled views, so a subclass has to set every
            // holder field each time or old values from another row stay visible.
            setViewHanlder(vh, entity, position);

        }

        return convertView;
    }

    /**
     * Called only when a view is newly inflated; it should find the row's child views once.
     */
    protected abstract H getVieHolder(View convertView, int position);

    protected abstract int getItemLayoutViewId(int position);

    protected abstract void setViewHanlder(H vh, T entity, int position);

    protected String getStr(int strId) {
        return mContext.getString(strId);
    }

    protected String getStr(int strId, Object... strs) {
        // The varargs are passed to Context.getString as format arguments for the resource string.
        return mContext.getString(strId, strs);
    }

    /**
     * Null entities are ignored with no notification.
     */
    public void addItem(T entity) {
        if (entity != null) {
            mList.add(entity);
            notifyDataSetChanged();
        }
    }

    public void addItemPosition(T entity, int position) {
        if (entity != null) {
            // position must be from 0 to the list size; List.add throws IndexOutOfBoundsException
            // otherwise.
            mList.add(position, entity);
            notifyDataSetChanged();
        }
    }

    public void addItem(List<T> entities) {
        if (entities != null) {
            mList.addAll(entities);
            notifyDataSetChanged();
        }
    }

    public void setItem(int index, T entity) {
        if (mList != null) {
            // Replaces the item in place without notifying, so rows are not redrawn until
            // notifyDataSetChanged is called.
            mList.set(index, entity);
        }
    }

    public void clear() {
        mList.clear();
        notifyDataSetChanged();
    }

    public void remove(T entity) {
        if (mList != null) {
            // Removes the first item that is equal by equals, and notifies even when nothing
            // matched.
            mList.remove(entity);
            notifyDataSetChanged();
        }
    }

    public List<T> getList() {
        // Returns the live backing list, not a copy.
        return mList;
    }

    protected void showLoadingDialog() {
        // The dialog is created once and reused; later calls only show it again if it is hidden.
        if (mProgressDialog == null) {
            mProgressDialog = UIUtil.createProgressDialog(mContext);
            mProgressDialog.show();
        } else {
            if (!mProgressDialog.isShowing())
                mProgressDialog.show();
        }
    }

    protected void showLoadingDialog(String content) {
        if (mProgressDialog == null) {
            // content only takes effect when the dialog is first created; an existing dialog keeps
            // its earlier text.
            mProgressDialog = UIUtil.createProgressDialog(mContext, content);
            mProgressDialog.show();
        } else {
            if (!mProgressDialog.isShowing())
                mProgressDialog.show();
        }
    }

    protected void cancelLoadingDialog() {
        // Does nothing when no dialog exists or it is already hidden.
        if (mProgressDialog != null && mProgressDialog.isShowing())
            mProgressDialog.dismiss();
    }

    protected void showToast(int strId, boolean length_long) {
        // length_long picks LENGTH_LONG over LENGTH_SHORT.
        if (length_long)
            Toast.makeText(mContext, strId, Toast.LENGTH_LONG).show();
        else
            Toast.makeText(mContext, strId, Toast.LENGTH_SHORT).show();
    }

    protected void showToast(String message, boolean length_long) {
        if (length_long)
            Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
        else
            Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
    }
}
