/*
 * Shows a full-width popup with two lists that let the user pick a business category and then a
 * subcategory, keeping the choice in one shared Order. The left list shows a "全部类型" row followed
 * by each entry of Order.DES_TYPE_TOTAL. The right list shows the subcategories of the selected
 * category, counted through MyApplication. Tapping a category row updates the Order and redraws
 * both lists, while tapping a subcategory row or the "全部类型" row passes the Order to the
 * InvokeInterface callback. A touch released above the pop_layout view dismisses the popup.
 */
package com.allelin.domesticservice4.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.allelin.domesticservice4.R;
import com.allelin.domesticservice4.application.MyApplication;
import com.allelin.domesticservice4.bean.Order;
import com.allelin.domesticservice4.mouthpeice.InvokeInterface;

public class TypePopupWindow extends PopupWindow {

    /**
     * Both adapters share this Order: its type indexes decide which row is highlighted and which
     * subcategory names appear, and this same instance is handed to the callback.
     */
    private Order order = new Order();// 当前选择的业务类型
    private Activity mContext;
    private View mMenuView;// 主View
    private ListView type;// 业务大类
    private ListView subType;// 业务子类
    InvokeInterface subTypeListener;
    TypeAdapter typeAdapter;
    SubTypeAdapter subTypeAdpter;

    public TypePopupWindow(Activity context, InvokeInterface itemsOnClick,
                           String typeId, int aniamtionId) {
        super(context);
        this.mContext = context;
        this.subTypeListener = itemsOnClick;
        // A null typeId makes the subcategory list start empty, because SubTypeAdapter.getCount
        // returns 0 for it.
        order.setTypeId(typeId);
        // 初始化视图
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.xml.type, null);
        type = (ListView) mMenuView.findViewById(R.id.id_lv_type);
        subType = (ListView) mMenuView.findViewById(R.id.id_lv_subtype);

        typeAdapter = new TypeAdapter();
        type.setAdapter(typeAdapter);
        subTypeAdpter = new SubTypeAdapter();
        subType.setAdapter(subTypeAdpter);

        // 设置特性
        this.setContentView(mMenuView);
        this.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);
        this.setAnimationStyle(aniamtionId);
        ColorDrawable dw = new ColorDrawable(0x00000000);
        this.setBackgroundDrawable(dw);

        // 触屏事件：点击弹出区域上方时关闭
        mMenuView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // The top of pop_layout, measured in mMenuView coordinates like event.getY(), so y
                // < height means the finger lifted in the area above the lists; returning true
                // consumes every touch on the root view.
                int height = mMenuView.findViewById(R.id.pop_layout).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                return true;
            }
        });

    }

    class SubTypeAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The row count comes from MyApplication for the current typeId, and a null typeId
            // (after "全部类型") gives zero rows.
            return order.getTypeId() == null ? 0 : MyApplication.getInstance()
                    .getSubTypeSize(order.getTypeId());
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(
                        R.xml.tv_sample, null);
            }
            TextView tv = (TextView) convertView
                    .findViewById(R.id.id_tv_sample);
            tv.setBackgroundColor(mContext.getResources().getColor(
                    android.R.color.transparent));
            // Only the row whose position equals the selected subcategory index (typeIndexes[1])
            // gets the selected colour.
            if (order.getTypeIndexes()[1] == position) {
                tv.setTextColor(mContext.getResources().getColor(
                        R.color.popup_selected_text));
            } else {
                tv.setTextColor(mContext.getResources().getColor(
                        R.color.popup_not_selected_text));
            }
            tv.setPadding(10, 10, 0, 10);
            tv.setMaxLines(1);
            tv.setTextSize(21);
            // Names are read from the row of Order.getBusinessTypes() picked by the current
            // category index typeIndexes[0].
            tv.setText(Order.getBusinessTypes()[order.getTypeIndexes()[0]][position]);
            tv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Keeps the current category, records the tapped subcategory and reports the
                    // Order; this listener does not dismiss the popup.
                    order.setType(order.getTypeIndexes()[0], position);
                    subTypeListener.invoke(order);
                }
            });
            return convertView;
        }

    }

    class TypeAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // One extra row at position 0 for "全部类型"; with 4 categories the list has 5 rows, and
            // row k maps to category k-1.
            return Order.DES_TYPE_TOTAL.length + 1;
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(
                        R.xml.tv_sample, null);
            }
            TextView tv = (TextView) convertView
                    .findViewById(R.id.id_tv_sample);
            tv.setBackgroundColor(mContext.getResources().getColor(
                    android.R.color.transparent));
            // Shifted by one for the extra row, so a selected category index of 2 highlights row
            // 3.
            if (order.getTypeIndexes()[0] + 1 == position) {
                tv.setTextColor(mContext.getResources().getColor(
                        R.color.popup_selected_text));
            } else {
                tv.setTextColor(mContext.getResources().getColor(
                        R.color.popup_not_selected_text));
            }
            tv.setPadding(0, 10, 0, 10);
            tv.setMaxLines(1);
            tv.setTextSize(21);
            if (position == 0) {
                tv.setText("全部类型");
            } else {
                tv.setText(Order.DES_TYPE_TOTAL[position - 1]);
            }

            tv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (position == 0) {
                        // A null typeId stands for all types, and the callback fires at once.
                        order.setTypeId(null);
                        subTypeListener.invoke(order);
                    } else {
                        // Selects category position-1 with subcategory 0, then redraws both lists
                        // so the highlight moves and the right list shows the new category; no
                        // callback fires until a subcategory is tapped.
                        order.setType(position - 1, 0);
                        typeAdapter.notifyDataSetChanged();
                        subTypeAdpter.notifyDataSetChanged();
                    }
                }
            });
            return convertView;
        }

    }

}
