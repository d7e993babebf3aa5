/*
 * Lists the size items handed over in the itemlist extra, titled by the name extra, and opens
 * SizeImageViewpagerActivity when a row is tapped. The same list object feeds the adapter and is
 * passed on to the next screen.
 */
package app.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import app.ui.TitleActivity;
import app.ui.adapter.SizeImageListViewAdapter;
import app.ui.javabean.Sizeitem;

import com.obvotra.uigreat.R;

import java.util.ArrayList;

public class SizeImageActivity extends TitleActivity implements AdapterView.OnItemClickListener {
	private ListView listView;
	private SizeImageListViewAdapter adapter;
	private ArrayList<Sizeitem> sizeitemlist;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_sizeimage_list);
		showBackwardView(R.drawable.back_btn, true);
		setBackText("返回");
		setBackTextVisible(true);

		Intent intent = getIntent();
		// The extra is read back as a Serializable and cast unchecked, so the sender must put an
		// ArrayList of Sizeitem under itemlist.
		sizeitemlist = (ArrayList<Sizeitem>) intent.getSerializableExtra("itemlist");
		setTitle(intent.getStringExtra("name"));

		listView = (ListView) findViewById(R.id.size_item_list);
		adapter = new SizeImageListViewAdapter(this, sizeitemlist);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent();
		// Every row tap sends the whole list onward under the same itemlist key.
		intent.putExtra("itemlist", sizeitemlist);
		intent.setClass(this, SizeImageViewpagerActivity.class);
		startActivity(intent);
	}
}
