/*
 * Feeds a ListView from one list of row objects, each shown either as a title line or as a
 * name/value line. Items are appended through the add methods, which also record separator
 * positions in viewTypeList, and getItemViewType reads those positions back. getView inflates the
 * tongji_list layout only when no recycled view is available and caches its child views in a
 * ViewHolder kept as the view's tag. setInFoToView then picks title or value mode from the item's
 * own getIsTitle flag on every bind.
 */
package com.meldebex.android.secretary.data;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldebex.android.secretary.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class tongjiAdapter extends BaseAdapter {

	/**
	 * Covers both view types, so ListView keeps a separate recycle pool for each.
	 */
	private static final int VIEW_TYPE_COUNT = 2;
	public static final int VIEW_TYPE_ITEM = 0;
	public static final int VIEW_TYPE_SEPARATOR = 1;
	public static final int CHECKBOX_OPENT = 1;
	public static final int CHECKBOX_CLOSE = 0;
	private Context context;

	private LayoutInflater inflater;
	/**
	 * Every element is cast to tongjiOV in isEnabled and setInFoToView, so only tongjiOV objects
	 * may be added.
	 */
	private List<Object> viewDataList;// 总数据列表
	/**
	 * Holds indexes into viewDataList, not items; they stay correct only while the list grows by
	 * appending.
	 */
	private List<Integer> viewTypeList;// 标题位置数据列表
	/**
	 * Created empty and only exposed through getSendPeopleVOs in the code here.
	 */
	private HashSet<tongjiOV> sendPeopleVOs;
	/**
	 * Stored and returned, but not read by any rendering code here.
	 */
	private int flag;

	public tongjiAdapter(Context context, List<Object> viewDataList, int flag) {
		this.context = context;
		this.inflater = LayoutInflater.from(this.context);

		this.viewTypeList = new ArrayList<Integer>();
		this.flag = flag;

		this.sendPeopleVOs = new HashSet<tongjiOV>();
		// A given list is used as is, not copied, so outside changes to it show up in the adapter.
		if (null != viewDataList) {
			this.viewDataList = viewDataList;
		} else {
			this.viewDataList = new ArrayList<Object>();
		}
	}

	public tongjiAdapter(Context context) {
		this(context, null, 0);
	}

	/**
	 * 增加一项体部数据项
	 */
	public void addBodyItem(Object item) {
		this.viewDataList.add(item);
	}

	/**
	 * 增加一项头部数据项
	 */
	public void addSeparatorItem(Object item) {
		this.viewDataList.add(item);
		// 记录标题项的位置
		this.viewTypeList.add(this.viewDataList.size() - 1);
	}

	/**
	 * @param isSeparator
	 *            是否标题项
	 */
	public void addItemForViewType(Object item, boolean isSeparator) {
		this.viewDataList.add(item);
		if (isSeparator) {
			this.viewTypeList.add(this.viewDataList.size() - 1);
		}
	}

	@Override
	public int getItemViewType(int position) {
		// contains scans the whole list, so each call takes time linear in the number of
		// separators.
		return this.viewTypeList.contains(position) ? VIEW_TYPE_SEPARATOR
				: VIEW_TYPE_ITEM;
	}

	@Override
	public boolean isEnabled(int position) {
		// Title rows report as disabled, so the list does not treat them as clickable.
		tongjiOV vo = (tongjiOV) this.viewDataList.get(position);
		if (vo.getIsTitle()) {
			return false;
		}
		return true;
	}

	@Override
	public int getCount() {
		return viewDataList == null ? 0 : viewDataList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null for every position, so rows have to be read through getViewDataList
		// instead.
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
		ViewHolder holder;
		int type = getItemViewType(position);

		// Views are built only when ListView has none to recycle; otherwise the holder saved in
		// the tag is reused.
		if (convertView == null) {
			holder = new ViewHolder();
			switch (type) {
			case VIEW_TYPE_ITEM:
				convertView = inflater.inflate(R.layout.tongji_list, null);
				holder = new ViewHolder();
				holder.titleTextView = (TextView) convertView
						.findViewById(R.id.tongji_title_textView);
				holder.titleLayout= (RelativeLayout) convertView
				.findViewById(R.id.tongji_title_relativeLayout);
				
				holder.nameTextView = (TextView) convertView
						.findViewById(R.id.tongji_name_textView);
				holder.valueTextView = (TextView) convertView
				.findViewById(R.id.tongji_value_textView);
				holder.valueLayout=(RelativeLayout) convertView
				.findViewById(R.id.tongji_value_relativeLayout);
			
				
				break;

			default:
				break;
			}
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Runs for both new and recycled views, so every bind replaces the shown data.
		setInFoToView(holder, position, type);
		return convertView;
	}

	/**
	 * 
	 * 设置数据业务属性
	 */
	private void setInFoToView(ViewHolder holder, int position, int type) {
		tongjiOV vo;
		switch (type) {
		case VIEW_TYPE_ITEM:
			vo = (tongjiOV) this.viewDataList.get(position);
			// Both layouts get their visibility set in each branch because a recycled view may
			// last have shown the other mode.
			if (vo.getIsTitle()) {
				
			holder.valueLayout.setVisibility(View.GONE);
			holder.titleLayout.setVisibility(View.VISIBLE);
			holder.titleTextView.setText(vo.getTitle());
				
			}
			else {
				holder.valueLayout.setVisibility(View.VISIBLE);
				holder.titleLayout.setVisibility(View.GONE);
		
				holder.nameTextView.setText(vo.getName());
				holder.valueTextView.setText(vo.getValue());
			
			}

			break;
			

		default:
			break;
		}
	}

	class ViewHolder {

		TextView valueTextView;
		RelativeLayout valueLayout;
		
		RelativeLayout titleLayout;
		
		TextView nameTextView;
		TextView titleTextView;
		
		
	}

	/**
	 * @return Returns the flag.
	 */
	public int getFlag() {
		return flag;
	}

	/**
	 * @param flag
	 *            The flag to set.
	 */
	public void setFlag(int flag) {
		this.flag = flag;
	}

	/**
	 * 获得列表数据
	 * 
	 * @return Returns the viewDataList.
	 */
	public List<Object> getViewDataList() {
		return viewDataList;
	}

	/**
	 * 设定列表数据
	 * 
	 * @param viewDataList
	 *            The viewDataList to set.
	 */
	public void setViewDataList(List<Object> viewDataList) {
		// Only the data list is replaced; viewTypeList keeps its recorded separator positions,
		// which then apply to the new list.
		this.viewDataList = viewDataList;
	}

	/**
	 * 清除数据
	 */
	public void clearViewDataType() {
		// Clears both lists together so old separator positions cannot mark rows of new data;
		// clear() empties the very list the caller passed in.
		this.viewDataList.clear();
		this.viewTypeList.clear();
	}

	/**
	 * @return Returns the sendPeopleVOs.
	 */
	public HashSet<tongjiOV> getSendPeopleVOs() {
		return sendPeopleVOs;
	}

}
