/*
 * Holds card models for a stack view and wraps each card in a FrameLayout sized from the screen
 * width. Positions count from the top of the stack, which is the end of the list, so position 0 is
 * the last element. Subclasses supply the inner view through getCardView. mLock guards reads in
 * getCardModel and the removal in pop.
 */
package com.solrobex.heartbeat.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.solrobex.heartbeat.R;
import com.solrobex.heartbeat.bean.RecommandNewInfo;
import com.solrobex.heartbeat.utils.ViewMeasureUtils;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Base adapter for a stack of cards; the last item of the data is the top card.
 */

public abstract class CardStackAdapter extends BaseCardStackAdapter {

  private static final String TAG = CardStackAdapter.class.getSimpleName();
  private final Object mLock = new Object();
  private final Context mContext;
  /**
   * Stored bottom to top; the last element is the card shown on top.
   */
  private ArrayList<RecommandNewInfo> mData;
  
  private int screenWidth;

  public CardStackAdapter(Context context) {
      mContext = context;
      mData= new ArrayList<RecommandNewInfo>();
      
      // 获得屏幕宽度
      screenWidth = ViewMeasureUtils.getScreenWidth(mContext);
  }

  public CardStackAdapter(Context context, Collection<? extends RecommandNewInfo> items) {
      mContext = context;
      mData =new ArrayList<RecommandNewInfo>(items);
      screenWidth = ViewMeasureUtils.getScreenWidth(mContext);
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
      FrameLayout wrapper = (FrameLayout) convertView;
      // The card is 9/10 of the screen width wide and 4/3 of the screen width tall; for a width of
      // 1080 that gives 972 by 1440.
      FrameLayout.LayoutParams frameLayout = new FrameLayout.LayoutParams(screenWidth * 9/10, screenWidth * 4/3);
      if (wrapper == null) {
          wrapper = new FrameLayout(mContext);
          wrapper.setLayoutParams(frameLayout);
          wrapper.setBackgroundResource(R.drawable.card_background_white);
          // optional inner wrapper around the card view
          final FrameLayout innerWrapper;
          if (shouldFillCardBackground()) {
              innerWrapper = new FrameLayout(mContext);
              wrapper.addView(innerWrapper, frameLayout);
          } else {
              innerWrapper = wrapper;
          }
          
          // A null convertView tells the subclass to build a new card view.
          View cardView = getCardView(position, getCardModel(position), null, parent);

          innerWrapper.addView(cardView, frameLayout);
      } else {
          final FrameLayout innerWrapper;
          if (shouldFillCardBackground()) {
              // A recycled wrapper has the same structure built in the branch above, so its first
              // child is the inner wrapper while shouldFillCardBackground keeps returning true.
              innerWrapper = ((FrameLayout) wrapper.getChildAt(0)); // due to inner wrapper
          } else {
              innerWrapper = wrapper;
          }

          View cardView = innerWrapper.getChildAt(0);

          View convertedCardView = getCardView(position, getCardModel(position), cardView, parent);
          
          // The card view is replaced only when the subclass returns a different view; if it
          // reused the old one, nothing needs to be rebuilt.
          if ( convertedCardView != cardView ) {
              innerWrapper.removeView( cardView );
              innerWrapper.addView( convertedCardView, frameLayout);
          }
      }

      return wrapper;
  }

  /**
   * Subclasses can return false to put the card directly inside the outer wrapper; the value must
   * not change between binds, because recycling relies on the same structure.
   */
  public boolean shouldFillCardBackground() {
      return true;
  }

  public void add(RecommandNewInfo item){
      mData.add(item);
  }

  /**
   * Inserts the item just under the top card. For data [a, b, c], adding d gives [a, b, d, c], so
   * position 0 is still c and position 1 is d.
   */
  public void addByDesc(RecommandNewInfo item){
      mData.add(mData.size()-1,item);
  }

  public void remove(){
      mData.remove(mData.size()-1);
  }

  /**
   * Removes the top card under the lock, then notifies observers outside it so that redrawing does
   * not hold the lock.
   */
  public RecommandNewInfo pop() {
      RecommandNewInfo model;
      synchronized (mLock) {
          model = mData.remove(mData.size()-1);
      }
      notifyDataSetChanged();
      return model;
  }

  @Override
  public Object getItem(int position) {
      return getCardModel(position);
  }
  
  /**
   * Maps a stack position to a list index as size-1-position, so with 3 cards position 0 reads
   * index 2. A position at or beyond the size gives null.
   */
  public RecommandNewInfo getCardModel(int position) {
      RecommandNewInfo info = null;
      
      synchronized (mLock) {
        if ( mData.size()-1-position >= 0 )
            info = mData.get(mData.size()-1-position);
      }
      
      return info;
  }

  @Override
  public int getCount() {
      return mData.size();
  }

  @Override
  public long getItemId(int position) {
      // The id is the model's hashCode, so it follows the card rather than its position in the
      // stack.
      return getItem(position).hashCode();
  }

  public Context getContext() {
      return mContext;
  }

  protected abstract View getCardView(int position, RecommandNewInfo model, View convertView, ViewGroup parent);
}
