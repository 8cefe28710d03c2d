/*
 * Shows a list of bus line changes loaded from the server, with the detail and deadline of one
 * selected change. initData binds an adapter to the shared empty list and starts a background
 * load. The load copies each result into that list as a map and refreshes the adapter. The check
 * index is shared by the item click handler, which writes it and fills the detail views, and by
 * the adapter, which highlights that row. Analytics page tracking is started in onResume and ended
 * in onPause.
 */
package com.zx.dccclient;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.zx.clcwclient.api.ApiManager;
import com.zx.dccclient.model.DiversionInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BusDiversionInfoActivity extends BaseActivity {

    private ListView diversion_info;
    private TextView d_deadline;
    private TextView d_detail;
    private myDiversionInfoAdapter adapter;
    /**
     * Backing rows for the list, one map per change with keys line, detail and deadline; the
     * adapter reads this field directly, so appending here and calling notifyDataSetChanged is
     * what refreshes the list.
     */
    private List<Map<String, Object>> empty = null;
    /**
     * Kept so a second load is not started while one is still running, and so onDestroy can cancel
     * it.
     */
    private DiversionInfoAsyncTask mDiversionInfoAsyncTask;
    /**
     * Index of the highlighted row; it starts at 0, so the first row is highlighted, which matches
     * the first entry shown in the detail views after loading.
     */
    private int check = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_busdiversioninfo);
        // initView must run first because initData sets the adapter on the list view that initView
        // looks up.
        initView();
        initData();
    }

    /**
     * 初始化界面，绑定控件
     *
     */
    private void initView(){
        d_detail=(TextView)findViewById(R.id.d_detail);
        d_deadline=(TextView)findViewById(R.id.d_deadline);
        diversion_info=(ListView)findViewById(R.id.diversion_info);
        diversion_info.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The tapped index is stored before the refresh, so getView redraws the new row
                // highlighted and the old one plain.
                check = position;
                Map<String,Object> map = empty.get(position);
                // Both detail and deadline must be non-null, as toString is called on them
                // directly.
                d_detail.setText(map.get("detail").toString().trim());
                d_deadline.setText(map.get("deadline").toString().trim());
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * 初始化线路变更数据
     */
    private void initData(){
        // Created before the adapter, since getCount and getView read this field and would fail on
        // null.
        empty = new ArrayList<Map<String, Object>>();
        adapter=new myDiversionInfoAdapter(getApplicationContext(), empty);
        diversion_info.setAdapter(adapter);
        getDiversionInfoAsyncTask();
    }

    /**
     * 线路变更数据加载线程
     *
     */
    private void getDiversionInfoAsyncTask(){
        // When checkNetWork returns false nothing is loaded and the list stays empty.
        if(checkNetWork()){
            // A new task is started only when none exists or the previous one has finished; a
            // running task is left alone, and an AsyncTask instance can execute only once.
            if(mDiversionInfoAsyncTask==null||mDiversionInfoAsyncTask.getStatus().equals(AsyncTask.Status.FINISHED)){
                mDiversionInfoAsyncTask=new DiversionInfoAsyncTask();
                mDiversionInfoAsyncTask.execute();
            }
        }
    }

    private class DiversionInfoAsyncTask extends AsyncTask<Void,Void,List<DiversionInfo>>{

        @Override
        protected void onPreExecute() {
            showProgressDialog(BusDiversionInfoActivity.this,
                    "正在加载变更路线数据，请稍候...", "提示");
            super.onPreExecute();
        }

        @Override
        protected List<DiversionInfo> doInBackground(Void... params) {
            // Runs off the UI thread; the rows are added later in onPostExecute on the UI thread.
            return ApiManager.getInstance().linechangenotification();
        }
        @Override
        protected void onPostExecute(List<DiversionInfo> result) {
            // The dialog is dismissed before the null check, so it closes on both a loaded list
            // and a null result.
            dismissprogressdialog();
            super.onPostExecute(result);
            if (result!=null){
                Map<String, Object> map;
                for (DiversionInfo diversionInfo : result) {
                    map=new HashMap<String,Object>();
                    map.put("line",diversionInfo.line);
                    map.put("detail",diversionInfo.detail);
                    map.put("deadline",diversionInfo.deadline);
                    // Rows are appended, not replaced, so every result handled here adds its
                    // entries to the same list.
                    empty.add(map);
                }
                adapter.notifyDataSetChanged();
                // With, for example, three entries loaded, entry 0 fills the detail views, which
                // matches check being 0 in the adapter.
                if (empty.size()>=1){
                    Map<String,Object> firstmap= empty.get(0);
                    d_detail.setText(firstmap.get("detail").toString().trim());
                    d_deadline.setText(firstmap.get("deadline").toString().trim());
                }
            }
        }

    }

    @Override
    protected void onDestroy() {
        if(mDiversionInfoAsyncTask!=null){
            // Once cancelled, onPostExecute is not called, so a late result cannot touch this
            // activity's views after destruction.
            mDiversionInfoAsyncTask.cancel(true);
            mDiversionInfoAsyncTask=null;
        }
        super.onDestroy();
    }

    /**
     * 线路变更数据适配器
     *
     */
    public class myDiversionInfoAdapter extends BaseAdapter{
        /**
         * Rows are inflated with this context; their data is read from the outer empty list, not
         * from the constructor's data argument.
         */
        private Context mContext;
        private Map<String,ViewHolder> views;
        /**
         * 构造方法
         * @param context
         * @param data
         */
        public myDiversionInfoAdapter(Context context,List<Map<String, Object>> data) {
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
            // Returns the position itself, not the row map; row data is read with
            // empty.get(position).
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
            final Map<String,Object> map=empty.get(position);
            ViewHolder viewHolder=null;
            if (null==convertView) {
                // A row is inflated only when no recycled view is passed in; recycled views carry
                // their ViewHolder as the tag.
                convertView=LayoutInflater.from(mContext).inflate(R.layout.item_diversion_empty,null);
                viewHolder=new ViewHolder();
                viewHolder.d_line=(TextView)convertView.findViewById(R.id.d_line);
                convertView.setTag(viewHolder);
            }else{
                viewHolder=(ViewHolder)convertView.getTag();
            }
            viewHolder.d_line.setText(map.get("line").toString().trim());
            // Every row is first reset to the normal background and black text, because a recycled
            // view may still show the highlight from another position.
            viewHolder.d_line.setBackgroundDrawable(getResources().getDrawable(R.drawable.dcc_bus_lxgg_btnbg_n));
            viewHolder.d_line.setTextColor(getResources().getColor(R.color.black));
            // Only the row whose index equals check gets the highlighted background and white
            // text.
            if (position==check){
                viewHolder.d_line.setBackgroundDrawable(getResources().getDrawable(R.drawable.dcc_bus_lxgg_btnbg_hl));
                viewHolder.d_line.setTextColor(getResources().getColor(R.color.white));
            }
            return convertView;
        }
        protected class ViewHolder{
            protected TextView d_line;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onPageStart here is paired with onPageEnd under the same page name in onPause.
        MobclickAgent.onPageStart("线路变更");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("线路变更");
        MobclickAgent.onPause(this);
    }
}
