/*
 * Feeds a list view from one flat list of mixed rows: String headings that are marked as
 * separators by their index, and productOV entries drawn either as a category title or as a
 * product line with a selection mark. Adding through addSeparatorItem, or through
 * addItemForViewType with true, records the new item's index in viewTypeList, and getItemViewType
 * looks positions up there, so both lists must change together. getView reuses rows per view type
 * through a ViewHolder kept in the row's tag, then setInFoToView fills the row from the item at
 * that position.
 */
package com.meldebex.android.secretary.data;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldebex.android.secretary.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class ProductlistAdapter extends BaseAdapter {
	/**业务类型*/
	private int flag;
	/**适配器数据源*/
	private List<Object> viewDataList;
	/**分隔布局所在的位置*/
	private List<Integer> viewTypeList;
	/**普通布局*/
	public static final int VIEW_TYPE_ITEM = 0;
	/**分隔布局*/
	public static final int VIEW_TYPE_SEPARATOR = 1;
	/**布局类型数量*/
	private static final int VIEW_TYPE_COUNT = 2;
	/**勾选状态 关闭*/
	public static final int CHECKBOX_CLOSE = 0;
	/**勾选状态 开启*/
	public static final int CHECKBOX_OPENT = 1;
	private Context context;
	/**布局渲染工具*/
	private LayoutInflater inflater;
	/**
	 * Starts empty and reaches callers only through getSendPeopleVOs.
	 */
	private HashSet<productOV> sendPeopleVOs;
	
	/**
	 * Keeps the caller's list itself rather than a copy, so later changes on either side show in
	 * both; a null list becomes a new empty one.
	 */
	public ProductlistAdapter(Context context, List<Object> viewDataList,
			int flag) {
		this.context = context;
		this.inflater = LayoutInflater.from(this.context);
		this.viewTypeList = new ArrayList<Integer>();
		this.flag = flag;
		sendPeopleVOs = new HashSet<productOV>();
		if (viewDataList != null) {
			this.viewDataList = viewDataList;
		} else {
			this.viewDataList = new ArrayList<Object>();
		}

	}
	public ProductlistAdapter(Context context) {
		this(context, null, 0);
	}
	/**
	 * 添加普通类型数据*/
	public void addBodyItem(Object item) {
		this.viewDataList.add(item);
	}

	/**
	 * 添加分隔布局类型数据*/
	public void addSeparatorItem(Object item) {
		this.viewDataList.add(item);
		// Index of the item just added, for example 3 when the list now holds 4 items;
		// getItemViewType matches positions against it.
		int index = this.viewDataList.size() - 1;
		this.viewTypeList.add(index);
	}

	/**
	 * 添加视图数据*/
	public void addItemForViewType(Object item, boolean isSeparator) {
		this.viewDataList.add(item);
		if (isSeparator) {
			int index = this.viewDataList.size() - 1;
			this.viewTypeList.add(index);
		}
	}

	@Override
	public int getItemViewType(int position) {
		int viewType = VIEW_TYPE_ITEM;
		// contains scans the whole index list, so each call takes time in proportion to the number
		// of separators.
		if (this.viewTypeList.contains(position)) {
			viewType = VIEW_TYPE_SEPARATOR;
		}
		return viewType;
	}

	@Override
	public boolean isEnabled(int position) {
		// A separator is a String heading and, like a catesub title, cannot be clicked; every
		// other item is a productOV.
		if (getItemViewType(position) == VIEW_TYPE_SEPARATOR) {
			return false;
		}
		productOV vo = (productOV) viewDataList.get(position);
		return !vo.getIscatesub();
	}

	@Override
	public int getCount() {
		int i;
		// Only setViewDataList(null) can make the list null, and then the view shows no rows.
		if (this.viewDataList == null) {
			i = 0;
		} else {
			i = this.viewDataList.size();
		}
		return i;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0L;
	}

	@Override
	public int getViewTypeCount() {
		// Two types make the list view hand a recycled row only to a position of the same type, so
		// the tag cast below finds the holder shape it expects.
		return VIEW_TYPE_COUNT;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		ViewHolder holder;
		// A fresh row gets a holder with the widgets its type uses; a recycled row brings its
		// holder back from the tag.
		if(convertView==null){
			holder = new ViewHolder();
			switch (type) {
			case VIEW_TYPE_ITEM:
				// A separator inflates this layout too and uses only its name text (below).
				convertView=inflater.inflate(R.layout.select_product_list, null);
				holder=new ViewHolder();
				holder.titleLayout=(LinearLayout)convertView.findViewById(R.id.select_product_list_title_linearLayout);
				holder.titleTextView=(TextView)convertView.findViewById(R.id.select_product_list_title_textView);
				holder.messageLayout=(RelativeLayout)convertView.findViewById(R.id.select_product_list_message_relativeLayout);
				holder.nameTextView=(TextView)convertView.findViewById(R.id.select_product_list_productName_textView);
				holder.selectImageView=(ImageView)convertView.findViewById(R.id.select_product_list_select_imageView);
				break;
			case VIEW_TYPE_SEPARATOR:
				convertView=inflater.inflate(R.layout.select_product_list, null);
				// A separator holder fills only nameTextView, so only that field may be used for
				// this type.
				holder.nameTextView=(TextView)convertView.findViewById(R.id.select_product_list_productName_textView);
				break;
				
			default:
				
				break;
			}
			convertView.setTag(holder);
			
			
		}else{
			
			holder=(ViewHolder)convertView.getTag();
		}
		setInFoToView(holder,position,type);
		return convertView;
	}
	private void setInFoToView(ViewHolder holder, int position, int type) {
		switch (type) {
		case VIEW_TYPE_ITEM:
			productOV vo = (productOV) viewDataList.get(position);
			// Each branch sets the visibility of both layouts, because a recycled row may still
			// show the other state.
			if (vo.getIscatesub()) {
				holder.titleLayout.setVisibility(View.VISIBLE);
				holder.messageLayout.setVisibility(View.GONE);
				holder.titleTextView.setText(vo.getCatesubname());
				
			}else {
				holder.titleLayout.setVisibility(View.GONE);
				holder.messageLayout.setVisibility(View.VISIBLE);
				// Name and kind are joined with no space, so "Oil" and "5L" give "Oil5L".
				holder.nameTextView.setText(vo.getPrdname()+vo.getPrdkind());
				if(vo.getIsSelect()){
					holder.selectImageView.setVisibility(View.VISIBLE);
				}else{
					holder.selectImageView.setVisibility(View.GONE);
				}
				
			}
			break;
		case VIEW_TYPE_SEPARATOR:
			// Separator items must be Strings, or this cast throws ClassCastException.
			String name=(String)viewDataList.get(position);
			holder.nameTextView.setText(name);
			
			break;

		default:
			break;
		}
	}
	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}
	
	public List<Object> getViewDataList() {
		return viewDataList;
	}
	public void setViewDataList(List<Object> viewDataList) {
		// Replaces the data list but leaves viewTypeList as it is, so the separator indices must
		// still fit the new list.
		this.viewDataList = viewDataList;
	}
	/**
	 * 清除数据及viewType的数据*/
	public void clearViewDataType() {
		// Clears both lists together so that no separator index outlives its item; the list
		// cleared is the one the caller passed in, if any.
		this.viewDataList.clear();
		this.viewTypeList.clear();
	}
	public HashSet<productOV> getSendPeopleVOs() {
		return sendPeopleVOs;
	}

	class ViewHolder{
		LinearLayout titleLayout;
		TextView titleTextView;
		RelativeLayout messageLayout;
		TextView nameTextView;
		ImageView selectImageView;
		
	}
	
	

}
