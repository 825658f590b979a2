/*
 * Supplies banner pages to a ViewPager, each a recycled view holding a drawee image loaded from a
 * URI. With infinite loop on, the pager sees Integer.MAX_VALUE pages, and getPosition folds each
 * position back into 0..pagerSize-1 for both the image and the click callback. pagerSize must
 * match the cover URL list size, because getView indexes that list with the folded position.
 */
package com.youku.paike.ui.banner;

import android.content.Context;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.youku.paike.R;

import java.util.List;

public class ImagePagerAdapter extends RecyclingPagerAdapter {

	LayoutInflater					mInflater;
	private boolean					isInfiniteLoop;
	private int						pagerSize;
    private onViewPagerItemClickListener listener;
	private List<String> coverUrlList = null;

	public ImagePagerAdapter(Context context, List<Integer> imageIdList) {
		this.mInflater = LayoutInflater.from(context);
		// Only the size of imageIdList is kept, as the starting page count; its entries are not
		// stored.
		this.pagerSize = imageIdList.size();
		isInfiniteLoop = false;
	}

	@Override
	public int getCount() {
		// Infinite loop
		return isInfiniteLoop ? Integer.MAX_VALUE : pagerSize;
	}

	@Override
	public int getItemPosition(Object object){
		// Returning POSITION_NONE makes the ViewPager treat every page as changed on
		// notifyDataSetChanged, so pages are rebuilt with new URLs.
		return PagerAdapter.POSITION_NONE;
	}

	/**
	 * get really position when infinite loop
	 * 
	 * @param position
	 * @return position
	 */
	private int getPosition(int position) {
		return isInfiniteLoop ? position % pagerSize : position;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup container) {
        ViewHolder holder;
		// A view is inflated only when none is offered for reuse; the holder stored as its tag
		// avoids repeated findViewById calls on rebinding.
		if (convertView == null) {
            holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.home__banner_item_view, null);
			holder.coverImage = (SimpleDraweeView) convertView.findViewById(R.id.banner_image);
            convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// While no cover URLs are set, every page shows the same fixed app resource URI.
		if (coverUrlList == null || coverUrlList.size() == 0) {
            holder.coverImage.setImageURI(Uri.parse("res://com.youku.paike/2130837650"));
		} else {
			holder.coverImage.setImageURI(Uri.parse(coverUrlList.get(getPosition(position))));
        }

        // The click listener is replaced on each bind so it reports this page's folded position,
        // and a click does nothing while no listener is set.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(getPosition(position));
                }
            }
        });
		return convertView;
	}

    private static class ViewHolder {

        SimpleDraweeView coverImage;
        ImageView deviceUploadView;
	}

	public boolean isInfiniteLoop() {
		return isInfiniteLoop;
	}

	public ImagePagerAdapter setInfiniteLoop(boolean isInfiniteLoop) {
		this.isInfiniteLoop = isInfiniteLoop;
		// Returns this so the call can be chained after the constructor, as BannerView does.
		return this;
	}

    public void setOnViewPagerItemClickListener(onViewPagerItemClickListener l) {
         this.listener = l;
    }

	public interface onViewPagerItemClickListener{
		public void onClick(int position);
	}

	public void setCoverUrlList(List<String> coverUrlList) {
		this.coverUrlList = coverUrlList;
	}

	public int getPagerSize() {
		return pagerSize;
	}

	public void setPagerSize(int pagerSize) {
		this.pagerSize = pagerSize;
	}
}
