/*
 * Feeds an ExpandableListView with chapters as groups and their articles as children, both shown
 * as HTML-formatted text. Children are found by using the group's title as a key into the map, so
 * every title in the list must be a key there. Groups whose title is just an index number, and
 * articles whose text is exactly "xxx", are shrunk to zero height so they take no room.
 */
package com.zalledex.luat_kinh_doanh_bat_dong_san.adapter;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.zalledex.luat_kinh_doanh_bat_dong_san.R;

import java.util.ArrayList;
import java.util.HashMap;

//phải kế thừa BaseExpandableListAdapter
public class ExpanListView_adapter extends BaseExpandableListAdapter {

    private Context context;
    //dữ liệu để thể hiện của lớp cha
    private ArrayList<String> ds_chuong_trong_adapter;

    //dữ liệu để thể hiện của lớp con
    private HashMap<String, ArrayList<String>> ds_dieu_trong_adapter;

    //hàm khởi chạy
    public ExpanListView_adapter(Context context, ArrayList<String> ds_chuong_trong_adapter, HashMap<String,ArrayList<String>> ds_dieu_trong_adapter){
        this.context = context;
        this.ds_chuong_trong_adapter = ds_chuong_trong_adapter;
        this.ds_dieu_trong_adapter = ds_dieu_trong_adapter;
    }

    @Override
    public int getGroupCount() {
        return this.ds_chuong_trong_adapter.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Looks up by title, not position; a title missing from the map gives a null list and this
        // call fails, and two groups with equal titles share one child list.
        return this.ds_dieu_trong_adapter.get(this.ds_chuong_trong_adapter.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this.ds_chuong_trong_adapter.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return this.ds_dieu_trong_adapter.get(this.ds_chuong_trong_adapter.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, and hasStableIds below reports false.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup viewGroup) {
        //khi xài getGroup(groupPosition) thì nó sẽ gọi về hàm getGroup (câu bên trên hàm này)
        String lop_cha = (String) getGroup(groupPosition);   //lớp cha nè

        LayoutInflater layoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call; the recycled view passed in is replaced, not
        // reused.
        view = layoutInflater.inflate(R.layout.hinh_chuong,null);
        TextView textView_chuong = view.findViewById(R.id.Txt_chuong_luat);
        textView_chuong.setText(Html.fromHtml(lop_cha));


        //lấy key ra so sánh với lopcha
        for (int j = 0 ; j < ds_chuong_trong_adapter.size() ; j++){
            //ẩn tên các group chỉ là một chỉ số
            if (lop_cha.equals(Integer.valueOf(j).toString())){
                // Zero height together with INVISIBLE makes the row take no space; INVISIBLE alone
                // would keep its space.
                textView_chuong.getLayoutParams().height = 0;
                textView_chuong.setVisibility(View.INVISIBLE);
            }
        }

        //lệnh cuối cùng là trả về hinh chuong
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup viewGroup) {
        String lop_con = (String) getChild(groupPosition,childPosition);

        LayoutInflater layoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = layoutInflater.inflate(R.layout.hinh_dieu,null);
        TextView textView_dieu = view.findViewById(R.id.Txt_dieu_luat);

        // From Android N the two-argument fromHtml is used with legacy mode; older versions only
        // have the one-argument form.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            textView_dieu.setText(Html.fromHtml(lop_con, Html.FROM_HTML_MODE_LEGACY));
        } else{
            textView_dieu.setText(Html.fromHtml(lop_con));
        }

        //ẩn các điều có nội dung giữ chỗ "xxx"
        if (lop_con.equals("xxx")){
            textView_dieu.getLayoutParams().height = 0;
            textView_dieu.setVisibility(View.INVISIBLE);
        }

        return view;
    }


    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
