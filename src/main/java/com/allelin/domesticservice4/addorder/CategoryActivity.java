/*
 * Shows service categories in a pull-to-refresh list and returns the tapped one to the caller.
 * initView connects refresh and load-more to CategoryUtil.getCategories, which fills the adapter
 * asynchronously, and it starts the first refresh itself. A tap puts the category name in the
 * "Typename" extra, sets RESULT_OK and closes the screen.
 */
package com.allelin.domesticservice4.addorder;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.allelin.domesticservice4.ArrayListView.PullListView;
import com.allelin.domesticservice4.R;
import com.allelin.domesticservice4.addorder.bean.Category;

public class CategoryActivity extends AddBaseActivity {

	// 分页帮助类
	private PullListView plvData;
	private CategoryAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_category);
		TextView tvTitleName = (TextView) findViewById(R.id.title_name);
		tvTitleName.setText("服务类型");
		initView();
		plvData.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Click positions in this list are one ahead of adapter indices, so position 1
				// maps to the first category.
				Category item = adapter.getItem(position - 1);
				Intent data = new Intent();
				data.putExtra("Typename", item.getTypeName());
				setResult(RESULT_OK, data);
				finish();
			}
		});
	}

	private void initView() {
		plvData = (PullListView) findViewById(R.id.lv_category);
		plvData.setOnRefreshListener(new PullListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Passing true clears the adapter before the categories are added; false keeps the
				// rows and appends after them.
				CategoryUtil.getCategories(true, adapter, plvData);
			}
		});
		plvData.setOnGetMoreListener(new PullListView.OnGetMoreListener() {
			@Override
			public void onGetMore() {
				CategoryUtil.getCategories(false, adapter, plvData);
			}
		});
		// The adapter is created before performRefresh because the refresh listener hands this
		// field to CategoryUtil.
		adapter = new CategoryAdapter(this, R.layout.category_item);
		plvData.setAdapter(adapter);
		plvData.performRefresh();
	}

	// 为自定义的布局写一个Adapter
	class CategoryAdapter extends ArrayAdapter<Category> {
		private int resourceId;

		public CategoryAdapter(Context context, int resource) {
			super(context, resource);
			resourceId = resource;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Category category = getItem(position);
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				LayoutInflater inflater = getLayoutInflater();
				convertView = inflater.inflate(resourceId, null);
				viewHolder.Categoryname = (TextView) convertView
						.findViewById(R.id.tv_category_type);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.Categoryname.setText(category.getTypeName());
			return convertView;
		}

		private class ViewHolder {
			TextView Categoryname;
		}

	}
}
