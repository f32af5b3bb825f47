/*
 * An Android list adapter that shows one list mixing AppOV rows with plain string header rows.
 * Items are appended in order, and each header's index in the data list is recorded in
 * viewTypeList. getItemViewType reads those indexes to pick a row type. getView inflates the same
 * layout for both types, caches its child views in a ViewHolder stored as the view's tag, and then
 * setInFoToView fills the views according to the type. The recorded indexes refer to positions in
 * the current data list, so clearViewDataType empties both lists together.
 */
package com.meldebex.android.secretary.data;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldebex.android.secretary.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class applistAdapter extends BaseAdapter {

	private Context context;
	private List<Object> viewDataList;
	private LayoutInflater inflater;

	public static final int VIEW_TYPE_ITEM = 0;
	public static final int VIEW_TYPE_SEPARATOR = 1;
	/**
	 * Must cover every value getItemViewType can return (0 and 1), so ListView keeps a separate
	 * pool of recycled views for each type.
	 */
	private static final int VIEW_TYPE_COUNT = VIEW_TYPE_SEPARATOR + 1;  //定义了viewtype的个数
	/**
	 * Holds list indexes of header rows, not types; for example, headers appended at indexes 0 and
	 * 4 give [0, 4], and getItemViewType(4) returns VIEW_TYPE_SEPARATOR.
	 */
	private List<Integer> viewTypeList;
	public static final int CHECKBOX_CLOSE = 0;
	public static final int CHECKBOX_OPENT = 1;

	private int flag;
	/**
	 * Starts empty and is handed out by getSendPeopleVOs for callers to fill; as a HashSet it
	 * drops AppOV entries that are equal to one already held.
	 */
	private HashSet<AppOV> sendPeopleVOs;

	public applistAdapter(Context context) {
		// A null list and flag 0 make the main constructor create a fresh empty ArrayList.
		this(context, null,0);
	}

	public applistAdapter(Context context, List<Object> viewDataList,int flag) {
		this.context = context;
		inflater = LayoutInflater.from(this.context);
		viewTypeList = new ArrayList<Integer>();

		 this.flag = flag;
		 sendPeopleVOs = new HashSet<AppOV>();
		if (viewDataList != null) {
			// The caller's list is kept by reference, so later changes the caller makes to it show
			// up in the adapter.
			this.viewDataList=viewDataList;
		} else {
			this.viewDataList = new ArrayList<Object>();
		}
	}

	public void addBodyItem(Object vo) {
		viewDataList.add(vo);
	}

	public void addSeparatorItem(Object vo) {
		viewDataList.add(vo);
		// size() - 1 is the index the item just took; with 3 items already present, the header
		// lands at index 3.
		viewTypeList.add(viewDataList.size() - 1);
	}


	/**
	 * Acts as addSeparatorItem when bSeparator is true and as addBodyItem otherwise.
	 */
	public void addItemForViewType(Object vo,boolean bSeparator) {
		viewDataList.add(vo);

		if(bSeparator){
			viewTypeList.add(viewDataList.size() - 1);
		}
	}


	@Override
	public int getItemViewType(int position) {
		return viewTypeList.contains(position) ? VIEW_TYPE_SEPARATOR : VIEW_TYPE_ITEM;
	}

	@Override
	public boolean isEnabled(int position) {
		return true;
	}

	@Override
	public int getCount() {
		// The null check covers a list set to null through setViewDataList.
		return viewDataList == null ? 0 : viewDataList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}



	@Override
	public int getViewTypeCount() {
		return VIEW_TYPE_COUNT;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		int type = getItemViewType(position);
		ViewHolder viewHolder;
		// A row is built only when ListView has no recycled view; both types inflate app_list, so
		// all three holder fields exist for either type.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			switch (type) {
			case VIEW_TYPE_SEPARATOR:
			case VIEW_TYPE_ITEM:
				convertView = inflater.inflate(R.layout.app_list, null);
				viewHolder = new ViewHolder();
				viewHolder.iconImageView = (ImageView) convertView.findViewById(R.id.app_list_icon_imageView);
				viewHolder.nameTextView = (TextView) convertView.findViewById(R.id.app_list_name_textView);
				viewHolder.despTextView = (TextView) convertView.findViewById(R.id.app_list_desp_textView);
				break;

				default:
					break;
			}


			// Keeping the holder on the view lets recycled rows skip the findViewById lookups.
			convertView.setTag(viewHolder);
		}else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Runs for new and recycled views alike; ListView only hands back a view of the same type,
		// so a header row never reuses an item row's view.
		setInFoToView(viewHolder, position, type);

		return convertView;
	}


	private void setInFoToView(ViewHolder viewHolder,int position, int type)
	{

		switch (type) {

		case VIEW_TYPE_ITEM:
			// Non-header entries must be AppOV; any other type throws ClassCastException here.
			AppOV appOV = (AppOV)viewDataList.get(position);
			viewHolder.nameTextView.setText(appOV.getName());
			viewHolder.despTextView.setText(appOV.getFullname());
			if(appOV.getIconBitmap() != null ){
				viewHolder.iconImageView.setImageBitmap(appOV.getIconBitmap());
			}else{
				// Setting the fallback image also replaces any icon left on a recycled view.
				viewHolder.iconImageView.setImageResource(R.drawable.app_no_icon);
			}

			break;
		case VIEW_TYPE_SEPARATOR:

			// Header entries must be Strings; only the name text is set, so the icon and
			// description keep whatever the layout gives them.
			viewHolder.nameTextView.setText((String) viewDataList.get(position));
			break;
		}
	}

	class ViewHolder {

		ImageView iconImageView;
		TextView nameTextView;
		TextView despTextView;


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
		this.viewDataList = viewDataList;
	}

	/**
	 * Clears both lists so no old header index points into items added afterwards.
	 */
	public void clearViewDataType() {
		viewDataList.clear();
		viewTypeList.clear();
	}

	public  HashSet<AppOV> getSendPeopleVOs() {
		return sendPeopleVOs;
	}



}
