/*
 * Lists branch offices loaded from the server and lets the user open a branch on a map. A
 * background task fills two index-aligned collections: empty, the field maps that the adapter
 * renders, and branchInfos, the loaded objects. When a row's map link is tapped, the whole
 * branchInfos list is placed on the application object so the map screen can draw every branch.
 * The tapped branch's name and coordinates go into the intent so that screen can center on that
 * branch. No load is started without network, and a running task is cancelled in onDestroy.
 */
package com.zx.dccclient;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.locSDK.test.Location;
import com.umeng.analytics.MobclickAgent;
import com.zx.clcwclient.api.ApiManager;
import com.zx.dccclient.model.BranchInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CitizencardActivity extends BaseActivity {

    private ListView citizencard_info;
    private myBranchInfoAdapter adapter;
    /**
     * One map per branch with keys name, businesshours, address, telephone, x and y; the adapter
     * reads this field directly.
     */
    private List<Map<String, Object>> empty = null;
    private CitizencardAsyncTask mCitizencardAsyncTask;
    /**
     * Loaded branch objects in the same order as empty; they are handed to the application object
     * for the map screen, so they must be loaded before a map link is tapped.
     */
    private List<BranchInfo> branchInfos=new ArrayList<BranchInfo>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_citizencard);
        initView();
        initData();
    }

    private void initView(){
        citizencard_info=(ListView)findViewById(R.id.citizencard_info);
    }

    private void initData(){
        // Created before the adapter, since getCount and getView read this field and would fail on
        // null.
        empty = new ArrayList<Map<String, Object>>();
        adapter=new myBranchInfoAdapter(getApplicationContext(), empty);
        citizencard_info.setAdapter(adapter);
        getCitizencardAsyncTask();
    }

    /**
     * 市民卡网点数据加载线程
     *
     */
    private void getCitizencardAsyncTask(){
        if(checkNetWork()){
            // A new task is started only when none exists or the last one has finished, because an
            // AsyncTask instance can execute only once.
            if(mCitizencardAsyncTask==null||mCitizencardAsyncTask.getStatus().equals(AsyncTask.Status.FINISHED)){
                mCitizencardAsyncTask=new CitizencardAsyncTask();
                mCitizencardAsyncTask.execute();
            }
        }
    }

    private class CitizencardAsyncTask extends AsyncTask<Void,Void,List<BranchInfo>>{

        @Override
        protected void onPreExecute() {
            showProgressDialog(CitizencardActivity.this,
                    "正在加载网点数据，请稍候...", "提示");
            super.onPreExecute();
        }

        @Override
        protected List<BranchInfo> doInBackground(Void... params) {
            // Runs off the UI thread; the result is copied into the lists later, in onPostExecute.
            return ApiManager.getInstance().citizenCard();
        }

        @Override
        protected void onPostExecute(List<BranchInfo> result) {
            // The dialog is dismissed before the null check, so it also closes when the load
            // returns null.
            dismissprogressdialog();
            if (result!=null){
                Map<String, Object> map;
                for (BranchInfo branchInfo : result) {
                    map=new HashMap<String,Object>();
                    map.put("name",branchInfo.name);
                    map.put("businesshours",branchInfo.businesshours);
                    map.put("address",branchInfo.address);
                    map.put("telephone",branchInfo.telephone);
                    // x and y are stored as received; they become strings for the intent, and the
                    // map screen parses them back, using y as latitude and x as longitude.
                    map.put("x",branchInfo.x);
                    map.put("y",branchInfo.y);
                    empty.add(map);
                    // Added in the same loop as the map, so index i refers to the same branch in
                    // both lists.
                    branchInfos.add(branchInfo);
                }
                // Rows appear only after this refresh, since the adapter counts empty.size().
                adapter.notifyDataSetChanged();
            }
            super.onPostExecute(result);
        }

    }

    /**
     * 市民卡网点适配器
     *
     */
    public class myBranchInfoAdapter extends BaseAdapter{
        private Context mContext;
        private Map<String,ViewHolder> views;
        /**
         * 构造方法
         * @param context
         * @param data
         */
        public myBranchInfoAdapter(Context context,List<Map<String, Object>> data) {
            mContext=context;
            views=new HashMap<String,ViewHolder>();
        }
        /* (non-Javadoc)
         * @see android.widget.Adapter#getCount()
         */
        public int getCount() {
            return empty.size();
        }

        /* (non-Javadoc)
         * @see android.widget.Adapter#getItem(int)
         */
        public Object getItem(int position) {
            return position;
        }

        /* (non-Javadoc)
         * @see android.widget.Adapter#getItemId(int)
         */
        public long getItemId(int position) {
            return position;
        }

        /* (non-Javadoc)
         * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
         */
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Row data comes from the outer empty list at this position.
            final Map<String,Object> map=empty.get(position);
            ViewHolder viewHolder=null;
            if (null==convertView) {
                convertView=LayoutInflater.from(mContext).inflate(R.layout.item_branch_empty,null);
                viewHolder=new ViewHolder();
                viewHolder.b_name=(TextView)convertView.findViewById(R.id.b_name);
                viewHolder.b_businesshours=(TextView)convertView.findViewById(R.id.b_businesshours);
                viewHolder.b_address=(TextView)convertView.findViewById(R.id.b_address);
                viewHolder.b_telephone=(TextView)convertView.findViewById(R.id.b_telephone);
                viewHolder.view_map=(TextView)convertView.findViewById(R.id.view_map);
                viewHolder.telephone_ll=(LinearLayout)convertView.findViewById(R.id.telephone_ll);
                viewHolder.b_x=(TextView)convertView.findViewById(R.id.b_x);
                viewHolder.b_y=(TextView)convertView.findViewById(R.id.b_y);
                convertView.setTag(viewHolder);
            }else{
                viewHolder=(ViewHolder)convertView.getTag();
            }
            // All fields are made visible again first, because a recycled row may have had some
            // hidden for an entry with missing values.
            viewHolder.b_name.setVisibility(View.VISIBLE);
            viewHolder.b_businesshours.setVisibility(View.VISIBLE);
            viewHolder.b_address.setVisibility(View.VISIBLE);
            viewHolder.telephone_ll.setVisibility(View.VISIBLE);
            // A missing name becomes an empty string for the intent instead of null.
            final String name=map.get("name")!=null?map.get("name").toString().trim():"";
            // x and y must be non-null here, as toString is called on them directly.
            final String x=map.get("x").toString().trim();
            final String y=map.get("y").toString().trim();
            if (map.get("name")!=null){
                viewHolder.b_name.setText(map.get("name").toString().trim());
            }else{
                viewHolder.b_name.setVisibility(View.GONE);
            }
            if (map.get("businesshours")!=null){
                viewHolder.b_businesshours.setText(map.get("businesshours").toString().trim());
            }else{
                viewHolder.b_businesshours.setVisibility(View.GONE);
            }
            if (map.get("address")!=null){
                viewHolder.b_address.setText(map.get("address").toString().trim());
            }else{
                viewHolder.b_address.setVisibility(View.GONE);
            }
            // A missing telephone hides the whole telephone container, not just the number text.
            if (map.get("telephone")!=null){
                viewHolder.b_telephone.setText(map.get("telephone").toString().trim());
            }else{
                viewHolder.telephone_ll.setVisibility(View.GONE);
            }
            if (map.get("x")!=null){
                viewHolder.b_x.setText(map.get("x").toString().trim());
            }
            if (map.get("y")!=null){
                viewHolder.b_y.setText(map.get("y").toString().trim());
            }

            // A new listener is set on every bind, so a recycled row's map link opens this
            // position's name and coordinates, captured above.
            viewHolder.view_map.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent=new Intent();
                    intent.setClass(CitizencardActivity.this, CitizencardMapActivity.class);
                    intent.putExtra("name",name);
                    intent.putExtra("x",x);
                    intent.putExtra("y",y);
                    Location location = ((Location) CitizencardActivity.this.getApplication());
                    // The full list travels through the application object rather than the intent;
                    // CitizencardMapActivity reads it back with getBranchInfos in initData.
                    location.setBranchInfos(branchInfos);
                    startActivity(intent);
                    overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                }
            });
            return convertView;
        }
        /**
         * Child views of one row, cached as the row's tag so findViewById runs only when the row
         * is inflated.
         */
        protected class ViewHolder{
            protected TextView b_name;
            protected TextView b_businesshours;
            protected TextView b_address;
            protected TextView b_telephone;
            protected TextView view_map;
            protected LinearLayout telephone_ll;
            protected TextView b_x;
            protected TextView b_y;
        }
    }

    @Override
    protected void onDestroy() {
        if(mCitizencardAsyncTask!=null){
            // Once cancelled, onPostExecute is not called, so a late result cannot add rows after
            // destruction.
            mCitizencardAsyncTask.cancel(true);
            mCitizencardAsyncTask=null;
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onPageStart here is paired with onPageEnd under the same page name in onPause.
        MobclickAgent.onPageStart("市民卡网点");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("市民卡网点");
        MobclickAgent.onPause(this);
    }
}
