/*
 * Backs a grid of up to six profile photos that can be reordered by dragging. Each cell is
 * inflated afresh and shows either the photo at its URL or an add icon when the entry's URL is the
 * marker "add". exchange moves an entry within the shared list, marks the drop position as held,
 * reloads the host activity's icon from the first entry and redraws. While a change is marked,
 * getView hides the held cell until setShowDropItem(true) is called.
 */
package com.solrobex.heartbeat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.solrobex.heartbeat.EditArchivesActivity;
import com.solrobex.heartbeat.R;
import com.solrobex.heartbeat.bean.ProfilePicturesInfo;
import com.solrobex.heartbeat.utils.Options;
import com.solrobex.heartbeat.utils.UtilLog;
import com.solrobex.heartbeat.view.RoundAngleImageView;

import java.util.List;

public class MyGridViewAdapter extends BaseAdapter {
    private static final String TAG = MyGridViewAdapter.class.getSimpleName();

    // 拖拽放下的position
    private int holdPosition;

    private Context context;

    // 隐藏的（正在拖动的这个item）
    private int mHidePosition = -1;
    // 拖动View展示
    private boolean isItemShow = false;

    private List<ProfilePicturesInfo> photoUrls;
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    private LayoutInflater mInflater;
    private DisplayImageOptions options;

    public List<ProfilePicturesInfo> getPhotoUrls() {
		return photoUrls;
	}

	public void setPhotoUrls(List<ProfilePicturesInfo> photoUrls) {
		this.photoUrls = photoUrls;
	}

	/** 是否正在改变 */
    private boolean isChanged = false;

    public MyGridViewAdapter(Context context, List<ProfilePicturesInfo> photoUrls) {
        this.context = context;
        this.photoUrls = photoUrls;

        mInflater = LayoutInflater.from(context);
        options = Options.getOptionsSmallcacheInMemory();
    }

    public void setViews(List<ProfilePicturesInfo> photoUrls) {
        this.photoUrls = photoUrls;
    }

    @Override
    public int getCount() {
        // The grid is capped at six cells; with eight entries only the first six are shown and the
        // rest stay in the list.
        return photoUrls.size() <= 6 ? photoUrls.size() : 6;
    }

    @Override
    public Object getItem(int position) {
        return photoUrls.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        UtilLog.e(TAG, "views.size = " + photoUrls.size());

        String url = photoUrls.get(position).getUrl();
        // A new cell is inflated on every call and convertView is ignored, so no visibility or tag
        // left over from a recycled cell can carry across.
        View view = mInflater.inflate(R.layout.mygrid_item, null);
        RoundAngleImageView img = (RoundAngleImageView) view.findViewById(R.id.img);

        // The literal "add" marks the add-photo slot; that cell is tagged with the string "add"
        // instead of its position.
        if (url.equals("add")) {
            img.setTag("add");
            img.setBackgroundResource(R.drawable.add_icon);
        } else {
            img.setTag(position);
            imageLoader.displayImage(url, img, options);
        }

        // Once exchange has run, the cell at the drop position stays INVISIBLE until
        // setShowDropItem(true) lets it show; every other cell is VISIBLE.
        if (isChanged && (position == holdPosition) && !isItemShow) {
            img.setVisibility(View.INVISIBLE);
        } else {
            img.setVisibility(View.VISIBLE);
        }

        return view;
    }

    /** 显示放下的ITEM */
    public void setShowDropItem(boolean show) {
        isItemShow = show;
    }

    /** 列表顺序是否已改变 */
    public boolean isListChanged = false;

    /** 拖拽的方法 */
    public void exchange(int dragPostion, int dropPostion) {
        // Moving from 1 to 3 in [A,B,C,D,E] inserts B at 4 to give [A,B,C,D,B,E] and removes index
        // 1, leaving [A,C,D,B,E]. Moving from 3 to 1 inserts D at 1 and removes index 4, leaving
        // [A,D,B,C,E].
        holdPosition = dropPostion;
        ProfilePicturesInfo dragItem = (ProfilePicturesInfo) getItem(dragPostion);
        UtilLog.e(TAG, "startPostion=" + dragPostion + ";endPosition=" + dropPostion);
        if (dragPostion < dropPostion) {
            photoUrls.add(dropPostion + 1, dragItem);
            photoUrls.remove(dragPostion);
        } else {
            photoUrls.add(dropPostion, dragItem);
            photoUrls.remove(dragPostion + 1);
        }
        if (photoUrls != null && photoUrls.size() > 0) {
            // The context must be an EditArchivesActivity, because the cast fails for any other
            // context; the activity's icon always follows whichever photo is now first.
            imageLoader.displayImage(photoUrls.get(0).getUrl(), ((EditArchivesActivity) context).getIcon(), options);
        }
        // isListChanged is public so the host can read whether the order changed; isChanged turns
        // on the hiding of the held cell in getView.
        isChanged = true;
        isListChanged = true;
        notifyDataSetChanged();
    }
}
