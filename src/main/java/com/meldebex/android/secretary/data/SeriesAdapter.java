/*
 * Feeds a list view with a flat list of rows that are either plain items or separator headings.
 * The rows live in viewDataList, and viewTypeList holds the positions of the rows added as
 * separators. Callers append rows in display order with addBodyItem, addSeparatorItem or
 * addItemForViewType, and getItemViewType looks a position up in viewTypeList to choose between
 * the two types. Separator rows must hold Strings and item rows seriesOV objects; an item whose id
 * is "0" is drawn in the brand text view and cannot be clicked.
 */
package com.meldebex.android.secretary.data;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.meldebex.android.secretary.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class SeriesAdapter extends BaseAdapter{
	
	public static final int CHECKBOX_CLOSE = 0;
	public static final int CHECKBOX_OPENT = 1;
	
	private List<Object> viewDataList;


	private LayoutInflater inflater;


	private Context context;
	
	/**
	 * Empty set created in the constructor and handed out by its getter; nothing in this class
	 * adds to it.
	 */
	private HashSet<seriesOV> sendPeopleVOs; 
	
	/**
	 * Stored and exposed through getFlag and setFlag only; drawing the rows does not read it.
	 */
	private int flag;

	/**
	 * Positions in viewDataList of separator rows, each recorded as size - 1 right after the add.
	 * They stay correct only while rows are appended, never inserted or removed one by one.
	 */
	private List<Integer> viewTypeList;
	
	/**
	 * Must equal the number of values getItemViewType can return (0 and 1), since the list view
	 * recycles views per type.
	 */
	private static final int VIEW_TYPE_COUNT=2;  
	
    public static final int VIEW_TYPE_ITEM = 0;  
	
    public static final int VIEW_TYPE_SEPARATOR = 1; 
    
    public SeriesAdapter(Context context) {
    	this(context,null,0);
	}
    
    public SeriesAdapter(Context context,List<Object> viewDataList,int flag) {  
		super();  
		this.context = context;  
		inflater = LayoutInflater.from(this.context);
		this.viewTypeList = new ArrayList<Integer>();  
		this.flag = flag;
		sendPeopleVOs = new HashSet<seriesOV>();
		// A list passed in is kept as it is, not copied, so the adapter's add methods append to
		// the caller's list.
		if (null != viewDataList) {  
			this.viewDataList = viewDataList;  
		} else {  
			this.viewDataList = new ArrayList<Object>();  
		}
	}
    
    public void addBodyItem(Object data) {  
        viewDataList.add(data);  
    }  
    
    public void addSeparatorItem(Object data) {  
        viewDataList.add(data);  
        viewTypeList.add(viewDataList.size() - 1);  
    } 
    
    public void addItemForViewType(Object object, boolean isSeparator){
    	
    	viewDataList.add(object) ;
    	if(isSeparator){
    		viewTypeList.add(viewDataList.size() - 1);  
    	}
    }
    
    @Override  
    public int getItemViewType(int position) {  
    	// contains scans the separator positions one by one. For example, after addBodyItem(a) and
    	// then addSeparatorItem("X"), viewTypeList is [1], so position 1 is a separator and
    	// position 0 an item.
    	return viewTypeList.contains(position)?VIEW_TYPE_SEPARATOR:VIEW_TYPE_ITEM;
    }  
    
    /** 
     * id为"0"的数据项不可点击
     */  
    @Override  
    public boolean isEnabled(int position) {  
    	
       // A String separator row is a brand heading, not clickable like an id "0" row; every other
       // row is a seriesOV.
       if (getItemViewType(position) == VIEW_TYPE_SEPARATOR) {
           return false;
       }
       seriesOV vo = (seriesOV) viewDataList.get(position);
       return ! vo.getId().equals("0");
    }  
    
    /** 
     * 清除所有数据列表项
     */  
    public void clearViewDataType() {  
    	
    	// Clears both lists together so no leftover separator position points at a new row.
    	viewDataList.clear();
    	viewTypeList.clear();
    	
    }  
    
    @Override  
    public int getViewTypeCount() {  
          
        return VIEW_TYPE_COUNT;  
    } 

	@Override
	public int getCount() {
		
		return viewDataList == null ? 0 : viewDataList.size();
	}

	@Override
	public Object getItem(int position) {
		// Always null here, and getItemId always returns 0; rows are read from viewDataList
		// directly.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);  
		ViewHolder viewHolder;  
        // Because getViewTypeCount reports two types, a recycled view always comes from the same
        // type, so the holder stored in its tag fits.
        if (null == convertView) {
        	viewHolder = new ViewHolder();
          // Both types inflate the same layout and keep both text views; setInFoToView decides
          // which one is shown.
          switch (type) {  
          case VIEW_TYPE_ITEM:   // 正常级别
        	  
        	convertView = inflater.inflate(R.layout.spinner_adapter, null);
       		viewHolder = new ViewHolder();
  			viewHolder.topTextView = (TextView) convertView.findViewById(R.id.spinneradapter_textview); // 正常
  			viewHolder.brandTextView = (TextView) convertView.findViewById(R.id.spinneradapter_brand_textview); //顶级
        	break;  
          case VIEW_TYPE_SEPARATOR: // 顶级 级别
        	convertView = inflater.inflate(R.layout.spinner_adapter, null);
    		viewHolder = new ViewHolder();
  			viewHolder.topTextView = (TextView) convertView.findViewById(R.id.spinneradapter_textview); // 正常
  			viewHolder.brandTextView = (TextView) convertView.findViewById(R.id.spinneradapter_brand_textview); //顶级
        	break;  
          default:  
              break;  
          }  
            convertView.setTag(viewHolder);  
        } else {
        	viewHolder = (ViewHolder) convertView.getTag();  
        } 
        
        setInFoToView( viewHolder, position, type);
		return convertView;
	}
	
	private void setInFoToView(ViewHolder viewHolder,int positon,int type){
		
		switch (type) {
		case VIEW_TYPE_ITEM:   // 正常级别
			seriesOV pv = (seriesOV) viewDataList.get(positon);
			
			// An id of "0" puts the name in the brand view and hides the normal view; any other id
			// does the reverse. Visibility is set both ways so a recycled view never keeps the
			// other state.
			if(pv.getId().equals("0")){
				viewHolder.brandTextView.setVisibility(View.VISIBLE);
				viewHolder.topTextView.setVisibility(View.GONE);
				viewHolder.brandTextView.setText(pv.getName());
				Log.e("series adapter :", "******************* 0 " +pv.getName() + "*************");
			}else {
				viewHolder.topTextView.setVisibility(View.VISIBLE);
				viewHolder.brandTextView.setVisibility(View.GONE);
				viewHolder.topTextView.setText(pv.getName());
			}
			
			break;  
		case VIEW_TYPE_SEPARATOR: // 顶级 级别
			// Separator rows are cast to String, so adding any other object as a separator throws
			// ClassCastException here. Only the text is set; visibility stays as the layout
			// inflated it.
			String brand_name = (String) viewDataList.get(positon);
			viewHolder.topTextView.setText(brand_name);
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
		// Replacing the list leaves viewTypeList untouched, so separator positions recorded for
		// the old list still apply.
		this.viewDataList = viewDataList;
	}

	public HashSet<seriesOV> getSendPeopleVOs() {
		return sendPeopleVOs;
	}


	class ViewHolder{
		TextView topTextView;
		TextView brandTextView;
	}

}
