/*
 * Shows each size item as a row with its name and its category in parentheses, reusing recycled
 * row views. The item list is held by reference, so addSizeitems and getSizeitems work on the same
 * list the rows are drawn from.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.ui.javabean.Sizeitem;

import com.obvotra.uigreat.R;

import java.util.ArrayList;
import java.util.List;

public class SizeImageListViewAdapter extends BaseAdapter {
	private Context context;
	private List<Sizeitem> sizeitems;

	public List<Sizeitem> getSizeitems() {
		return sizeitems;
	}

	public void addSizeitems(List<Sizeitem> sizeitem) {
		sizeitems.addAll(sizeitem);
	}

	public SizeImageListViewAdapter(Context context,List<Sizeitem> sizeitem) {
		this.context = context;
		// A null list becomes an empty one so getCount returns 0.
		if (sizeitem == null) {
			sizeitems = new ArrayList<Sizeitem>();
		} else {
			this.sizeitems = sizeitem;
		}
	}

	@Override
	public int getCount() {
		return sizeitems.size();
	}

	@Override
	public Object getItem(int position) {
		return sizeitems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView,
			final ViewGroup parent) {
		final Sizeitem sizeitem = sizeitems.get(position);
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_sizeimage, null);
		}
		TextView itemname=(TextView)convertView.findViewById(R.id.sizeimage_item_name);
		itemname.setText(sizeitem.getName());
		TextView itemcategory=(TextView)convertView.findViewById(R.id.sizeimage_item_category);
		// A category of "A" shows as "(A)"; a null category shows as "(null)", because of string
		// concatenation.
		itemcategory.setText("("+sizeitem.getCategory()+")");
		
		
		return convertView;
	}

}
