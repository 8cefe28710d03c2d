/*
 * Lets the user keep a list of frequently used bus lines, chosen from a local table of all line
 * names. The full table feeds the autocomplete dropdown, and when it is empty the lines are
 * downloaded, stored and reloaded. The common lines sit in the shared `empty` list, which the
 * ListView adapter, both delete dialogs and refreshCommonLines all read. refreshCommonLines
 * reloads that list from the database and switches between the list layout and the empty-state
 * layout. A save goes through only when the typed text resolves to a single line name.
 */
package com.zx.dccclient;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.zx.clcwclient.api.ApiManager;
import com.zx.dccclient.api.feed.Feed;
import com.zx.dccclient.database.DatabaseManager;
import com.zx.dccclient.manager.SharePreferenceManager;
import com.zx.dccclient.model.BusLine;
import com.zxjpclient.view.CustomDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommonBusLineActivity extends BaseActivity implements View.OnClickListener{
	private Button btn_checkticket_back;
	private AutoCompleteTextView actv = null;
	/**
	 * Line names shown as suggestions by the autocomplete field through arrAdapter.
	 */
	private List<String> list = new ArrayList<String>();;
	/**
	 * Kept so getAllLineAsynTask can tell whether a download is still running and not start a
	 * second one.
	 */
	private AllLineAsynTask mAllLineAsynTask = null;
	private DatabaseManager mDatabaseManager = null;
	private ArrayAdapter<String> arrAdapter = null;
	private Button save_busline;
	private ImageView delete_et;
	/**
	 * Lines matched by the last save attempt; its contents decide whether the typed text is
	 * accepted.
	 */
	private List<BusLine> list_query = null;
	private ListView lv;
	/**
	 * Common lines as maps holding a "name" entry; the adapter reads this field directly, so
	 * refilling or reassigning it is what the list shows after the next notify.
	 */
	private List<Map<String,Object>> empty;
	private myCommonBusLineAdapter adapter; 
	private LinearLayout common_bus_ll;
	private TextView iv_bus_empty;
	private RelativeLayout bus_rllll2;
	private RelativeLayout bus_rllll;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_commonbusline);
		// initData must run first: initView builds the adapter over `empty` and reads its size for
		// the layout toggle.
		initData();
		initView();
	}
	private void initView() {
		common_bus_ll = (LinearLayout) findViewById(R.id.common_bus_ll);
		bus_rllll2 = (RelativeLayout) findViewById(R.id.bus_rllll2);//空bus布局的RelativeLayout;
		bus_rllll =  (RelativeLayout) findViewById(R.id.bus_rllll);//bus布局中使用到的RelativeLayout;
		delete_et = (ImageView) findViewById(R.id.delete_et);//clear button  
		delete_et.setOnClickListener(this);
		btn_checkticket_back = (Button) findViewById(R.id.btn_checkticket_back);
		btn_checkticket_back.setOnClickListener(this);
		iv_bus_empty = (TextView) findViewById(R.id.iv_bus_empty);//clear all commonbus line
		iv_bus_empty.setOnClickListener(this);
		actv = (AutoCompleteTextView) findViewById(R.id.et_busline);
		save_busline = (Button) findViewById(R.id.save_busline);
		// Save starts with the disabled look until afterTextChanged sees non-blank text.
		save_busline.setBackgroundDrawable(getResources().getDrawable(R.drawable.dcc_btn_none_bg));
		lv = (ListView) findViewById(R.id.lv_busline);
		// The passed list is not kept; the adapter always reads the activity's `empty` field.
		adapter = new myCommonBusLineAdapter(getApplicationContext(), empty);
		lv.setAdapter(adapter);
		// Long-pressing a common line asks for confirmation, then deletes it by name and reloads
		// the list; returning false leaves the long click unconsumed.
		lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
				new CustomDialog.Builder(CommonBusLineActivity.this)  
                	.setTitle("提示")
                	.setMessage("要删除这一条常用公交信息吗？")
                	.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                     public void onClick(DialogInterface dialog, int which) {
                    	// position is the one captured at the long press, so the name is read from
                    	// `empty` as it stands when the user confirms.
                    	String name = empty.get(position).get("name").toString();
 						mDatabaseManager.delete_commonline(name);
 						refreshCommonLines();
                    	dialog.dismiss();
                    }  
                    })  
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {  
                    public void onClick(DialogInterface dialog, int which) {  
                         dialog.dismiss();  
                    }
                }).create().show();
				return false;
			}
		});
		arrAdapter = new ArrayAdapter<String>(getApplicationContext(), android.R.layout.simple_dropdown_item_1line, list);
		actv.setAdapter(arrAdapter);
		save_busline.setOnClickListener(this);
		actv.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
				// Whitespace-only text counts as empty, so save is disabled and the clear icon
				// hidden.
				if("".equals(actv.getText().toString().trim())){
					save_busline.setBackgroundDrawable(getResources().getDrawable(R.drawable.dcc_btn_none_bg));
					save_busline.setClickable(false);
					delete_et.setVisibility(View.GONE);
				}else{
					save_busline.setClickable(true);
					delete_et.setVisibility(View.VISIBLE);
					save_busline.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_bg_color));
					
				}
				// Entries matching the trimmed text replace the dropdown adapter's entries, and the text
				// is filtered again over them, as the field filtered it before this watcher ran.
				arrAdapter.clear();
				arrAdapter.addAll(mDatabaseManager.query_adapter(s.toString().trim()));
				arrAdapter.getFilter().filter(s);
			}
		});
		// Empty-state layout when there are no common lines, list layout otherwise; the same
		// toggle is repeated in refreshCommonLines.
		if(empty!=null){
			if(empty.size()==0){
				bus_rllll2.setVisibility(View.VISIBLE);
				common_bus_ll.setVisibility(View.GONE);
			}else{
				common_bus_ll.setVisibility(View.VISIBLE);
				bus_rllll2.setVisibility(View.GONE);
			}
		}
	}
	private void initData() {
		mDatabaseManager = new DatabaseManager(getApplicationContext());
		// Loads every stored line name; a table with no rows triggers the download instead.
		list.addAll(mDatabaseManager.query_all());
		if(list!=null){
			 if(list.size()<1){
				getAllLineAsynTask();
			}else{
				System.out.println("公交线路表当中存在数据");
			}
		}
		// Reassigned on each call, including the second call made after a download; the adapter
		// still sees the new list because it reads the field.
		empty = mDatabaseManager.query_commonline();//update commonblock line
	}
	private void getAllLineAsynTask() {
		// Starts a download only when the network is available and no earlier task is still
		// running.
		if(checkNetWork() && (mAllLineAsynTask==null || mAllLineAsynTask.getStatus().equals(AsyncTask.Status.FINISHED)) ){
			mAllLineAsynTask = new AllLineAsynTask();
			mAllLineAsynTask.execute();
		}
	}
	/**
	 * Fetches all lines off the UI thread, then on the UI thread stores them, reloads the local
	 * data and refreshes the dropdown, showing a progress dialog meanwhile.
	 */
	private class AllLineAsynTask extends AsyncTask<Void, Void, Feed>{
		@Override
		protected void onPreExecute() {
			showProgressDialog(CommonBusLineActivity.this, "正在加载公交线路信息，请稍候...", "");
			super.onPreExecute();
		}
		@Override
		protected Feed doInBackground(Void... arg0) {
			return ApiManager.getInstance().getAllLine();
		}
		@Override
		protected void onPostExecute(Feed result) {
			dismissprogressdialog();
			super.onPostExecute(result);
			if(result != null && result.getList()!=null){
				// When insert_line reports 1, the current time in milliseconds is saved as a
				// string as the last update time.
				if(mDatabaseManager.insert_line(result.getList())==1){
					SharePreferenceManager.setUpDate_Time(getApplicationContext(), System.currentTimeMillis()+"");
				}
				// Rerunning initData appends the newly stored names to `list`, which was empty,
				// and reloads the common lines.
				initData();//set up data
				arrAdapter.notifyDataSetChanged();
			}else{
				// A null feed or a feed without a list counts as a network error.
				showToast(getResources().getString(R.string.net_error));
			}
		}
	}
	public class myCommonBusLineAdapter extends BaseAdapter{
		private Map<String, ViewHolder> views;
		private Context mContext;
		public myCommonBusLineAdapter(Context context,List<Map<String, Object>> data){
			mContext = context;
			views = new HashMap<String, ViewHolder>();
		}
		@Override
		public int getCount() {
			
			return empty.size();
		}

		@Override
		public Object getItem(int position) {
			
			// Returns the position index rather than the map at that position.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final Map<String, Object> map = empty.get(position);
			ViewHolder viewHolder;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_bus_empty, null);
				viewHolder = new ViewHolder();
				viewHolder.item_bus_line_start = (TextView) convertView.findViewById(R.id.item_bus_line_start);
				viewHolder.item_bus_line_end = (TextView) convertView.findViewById(R.id.item_bus_line_end);
				viewHolder.item_bus_line_ll = (LinearLayout) convertView.findViewById(R.id.item_bus_line_ll);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// The name is expected in three space-separated parts: "a b c" shows start "a" and end
			// "c". Any other shape shows the first part and no end.
			String[] busline = map.get("name").toString().split(" ");
			if (busline.length == 3) {
				viewHolder.item_bus_line_start.setText(busline[0]);
				viewHolder.item_bus_line_end.setText(busline[2]);
			} else {
				viewHolder.item_bus_line_start.setText(busline[0]);
				viewHolder.item_bus_line_end.setText("");
			}
			return convertView;
		}
		
		protected class ViewHolder {
			protected TextView item_bus_line_start;
			protected TextView item_bus_line_end;
			protected LinearLayout item_bus_line_ll;
		}
		
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.delete_et:
			// Setting empty text fires afterTextChanged, which hides this icon and disables save.
			actv.setText("");
			break;
		case R.id.btn_checkticket_back:
			finish();
			overridePendingTransition(R.anim.in_from_left,R.anim.out_to_right);
			break;
		case R.id.iv_bus_empty:
			// Asks for confirmation, then removes every common line and reloads the list.
			new CustomDialog.Builder(CommonBusLineActivity.this)  
        	.setTitle("提示")
        	.setMessage("是否要删除所有常用记录？")
        	.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            	mDatabaseManager.delete_commonline();
            	refreshCommonLines();
                dialog.dismiss();
            }  
            })  
            .setNegativeButton("取消", new DialogInterface.OnClickListener() {  
            public void onClick(DialogInterface dialog, int which) {  
                 dialog.dismiss();  
            }
        }).create().show();
			break;
		case R.id.save_busline:
			// The typed text is trimmed before both the lookup and the insert.
			String newline = actv.getText().toString().trim();
			if(!"".equals(newline)){
				
				list_query = queryLines(newline);
				// Drops neighbouring entries with equal names: names [A, A, B] become [A, B] after
				// the first pass, and the loop then stops because size-1 is 1. Only adjacent pairs
				// are compared.
				for(int i=0;i<list_query.size()-1;i++){//取其中一份
					if(list_query.get(i).name.equals(list_query.get(i+1).name)){//如果前一个和后面一样
						list_query.remove(i+1);//取其中一个
					}
				}
				// One match is accepted, and so are two matches that share a name; zero matches,
				// or three or more, fall through to the hint toast.
				if(list_query.size() >=1 && list_query.size()<=2 ){
					// Two different names mean the text is ambiguous; break leaves the switch
					// here, so the list is not refreshed.
					if(list_query.size()==2 && !list_query.get(0).name.equals(list_query.get(1).name)){//如果每回是有两个参数的话，这两个参数name的值并不一样
						showToast("暂不支持模糊设置，请输入后直接选择下拉框中的路线进行保存");
						break;
					}
					// What is stored is the typed text, not the name of the matched line.
					mDatabaseManager.insert_commonline(newline);
					showToast(newline+"已设置为常用公交线路");
					actv.setText("");
				}else{
					showToast("暂不支持模糊设置，请输入后直接选择下拉框中的路线进行保存");
				}
			}
			// Runs after an empty input, a save or a rejected match, but not after the
			// two-distinct-names break above.
			refreshCommonLines();
			break;
		}
	}
	private List<BusLine> queryLines(String string) {
		return mDatabaseManager.query_line(string);
	}
	private void refreshCommonLines() {
		// Cleared and refilled in place rather than replaced, then the adapter is notified and the
		// empty-state toggle is applied.
		empty.clear();
		empty.addAll(mDatabaseManager.query_commonline());//update commonblock line
		adapter.notifyDataSetChanged();
		if(empty!=null){
			if(empty.size()==0){
				bus_rllll2.setVisibility(View.VISIBLE);
				common_bus_ll.setVisibility(View.GONE);
			}else{
				common_bus_ll.setVisibility(View.VISIBLE);
				bus_rllll2.setVisibility(View.GONE);
			}
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the page with the slide-out animation, and the key is still passed on to
		// the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.in_from_left,R.anim.out_to_right);
		}
		return super.onKeyDown(keyCode, event);
	}
    @Override
    protected void onResume() {
        super.onResume();
        // The page name must match the one passed to onPageEnd in onPause for the visit to be
        // paired.
        MobclickAgent.onPageStart("常用公交路线设置");
        MobclickAgent.onResume(this);
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("常用公交路线设置");
        MobclickAgent.onPause(this);
    }
	
}
