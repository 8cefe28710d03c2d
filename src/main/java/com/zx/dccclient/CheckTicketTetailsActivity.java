/*
 * Shows the remaining tickets for one trip, using the extras "timer", "endstation", "station" and
 * "surplus" from the starting intent. onCreate calls initData, which stores those extras and
 * starts GetCheckInfoAsyncTask. The task maps the departure station name to a code, fetches XML
 * through WebServiceAPI and parses it with SAX in getPullXML. It then passes the list to
 * myHandler, which puts a MyDateAdapter on the list view. The adapter mixes per-row values from
 * the parsed list with trip fields held by the activity, so those fields must be set before any
 * row is drawn.
 */
package com.zx.dccclient;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.zx.clcwclient.api.PullXML_childrid;
import com.zx.clcwclient.api.WebServiceAPI;
import com.zx.dccclient.model.BaseDate;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class CheckTicketTetailsActivity extends NFCActivity{
	/**
	 * Object.toString gives the class name plus a hash code, so each instance logs under its own
	 * tag.
	 */
	private String TAG=this.toString();
	/**
	 * Trip values copied from the intent extras in initData. doInBackground reads station and
	 * endstation, and every row shows startdate, endstation and station.
	 */
	String startdate;
	String endstation;
	String station;
	String surplus;
	private ListView popuListView;
	private GetCheckInfoAsyncTask mGetCheckInfoAsyncTask;
	private LayoutInflater layoutInflater=null;

	/**
	 * Stripe counter shared by all getView calls; each call resets it to that row's position
	 * before choosing a colour.
	 */
	private int colordode=0;
	 /**
	  * Created on the main thread, so its messages run there. what 3 carries the parsed list, or
	  * null, to fill the list view, and what 2 shows the object's text as a toast.
	  */
	 private Handler myHandler=new Handler(){
        public void handleMessage(android.os.Message msg) {

        	super.handleMessage(msg);
            switch(msg.what){
            case 2:
           	 Toast toast= Toast.makeText(getApplicationContext(), "选择了:"+msg.obj.toString(), Toast.LENGTH_SHORT);
              toast.show();
              break;
            case 3:
            	if(msg.obj!=null){
            		List<BaseDate> bList = (List<BaseDate>) msg.obj;

            		// Type 1 selects the only row layout that getView fills.
            		popuListView.setAdapter(new MyDateAdapter(bList,CheckTicketTetailsActivity.this, 1));
                }else{
                	Toast toast_net = Toast.makeText(getApplicationContext(), "请求数据异常", Toast.LENGTH_SHORT);
                    toast_net.show();
                }
              break;
            }
    }};
    	@Override
    	protected void onCreate(Bundle savedInstanceState) {
    		super.onCreate(savedInstanceState);
    		setContentView(R.layout.activity_checkticket_popuwind_listview );

    		initData();

    	}

    	private void initData(){
    		Intent popu_intent=getIntent();
    		// getExtras returns null when the intent carries no extras, so this screen must be
    		// started with the four string extras set.
    		Bundle bd=popu_intent.getExtras();
    		startdate = bd.getString("timer");
    		endstation = bd.getString("endstation");
    		station=bd.getString("station");
    		surplus=bd.getString("surplus");
    		Log.i(TAG,"得到参数是:"+"时间："+startdate+"--终点站:"+endstation+"---发车站:"+station+"---剩余的票数:"+surplus);
    		layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    		popuListView=(ListView)super.findViewById(R.id.popu_listview);



    		// Started last, after popuListView is found, because the result handler sets its
    		// adapter on that view.
    		getCheckInfoAsyncTask();

    	}

    	/**
    	 * Click handler bound from the layout. Only the back button is handled; it closes the
    	 * screen with a slide-to-the-right transition.
    	 */
    	public void checkticket_button(View v){
    		switch(v.getId()){
    		case R.id.popu_back_button:
    			finish();
    			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    			break;
    		}
    	}
    /**
     * A fetch starts only when checkNetWork passes and there is no earlier task, or that task has
     * finished. A pending or running task is left alone, so repeated calls here never run two
     * requests at once.
     */
    private void getCheckInfoAsyncTask() {
        if (checkNetWork()) {
            if (mGetCheckInfoAsyncTask == null || mGetCheckInfoAsyncTask.getStatus().equals(AsyncTask.Status.FINISHED)) {
                mGetCheckInfoAsyncTask = new GetCheckInfoAsyncTask();
                mGetCheckInfoAsyncTask.execute();
            }
        }
    }
    /**
     * Runs on the background thread. It asks WebServiceAPI for the XML of one route and parses it
     * into BaseDate items. It returns null when no XML comes back or when the parse throws before
     * the list is read; onPostExecute shows that as a network error.
     */
    public List<BaseDate> getPullXML(String verify, String endname,
    		String startdate, String Station){
    	List<BaseDate> list = null;
    	WebServiceAPI webServiceAPI=new WebServiceAPI();
    	String xml=webServiceAPI.getHttpMainDate(verify,endname,startdate,Station);

    	if(xml!=null){
    		try{
    			//使用SAX方式解析XML
    			SAXParserFactory factory = SAXParserFactory.newInstance();
    			SAXParser parser = factory.newSAXParser();

    			XMLReader xmlReader=parser.getXMLReader();//得到XML的解析对象
    			// External entity loading is switched off before parsing, so entity references in
    			// the response are not resolved from outside files or URLs.
    			try{
    				xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
    				xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    			}catch(Exception e){
    				// the parser may not support these features; parse anyway
    			}
    			// PullXML_childrid collects the items as SAX events arrive; getAllList is read
    			// only after parse has returned.
    			PullXML_childrid pullXML_childrid=new PullXML_childrid();
    			xmlReader.setContentHandler(pullXML_childrid);
    			xmlReader.setContentHandler(pullXML_childrid);
    			// The XML is already a string in memory, so it is wrapped in a StringReader and an
    			// InputSource for the parser.
    			StringReader sr=new StringReader(xml);
    			InputSource is=new InputSource(sr);
    			xmlReader.parse(is);

    			list=pullXML_childrid.getAllList();	//得到解析XML得到的数据
    			Log.i(TAG,"解析具体的站得到的值: "+"count数据长度:"+pullXML_childrid.count_childre+"list数据长度1"+list.size()+"车站名称:"+list.get(0).getStation_text()+"剩余票数:"+list.get(0).getSurplus_text()+
    					"list数据长度2"+list.size()+"车站名称:"+list.get(1).getStation_text()+"剩余票数:"+list.get(1).getSurplus_text());
    		}catch(Exception e){
    			e.printStackTrace();
    		}
    	}
    	return list;
    }
  	/**
  	 * The progress dialog is shown in onPreExecute and dismissed in onPostExecute. The network
  	 * call and the parse run off the main thread.
  	 */
  	private class GetCheckInfoAsyncTask extends AsyncTask<Void, Void, List<BaseDate>> {
          List<BaseDate> lsit=null;
              @Override
              protected void onPreExecute() {
				showProgressDialog(CheckTicketTetailsActivity.this, "正在获取数据，请稍候...", "");
                  super.onPreExecute();
              }

              @Override
              protected List<BaseDate> doInBackground(Void... params) {
            	  lsit = new ArrayList<BaseDate>();
            	  // Each known departure station name maps to a fixed code, sent as the fourth
            	  // argument. Any other name skips the request and returns the empty list created
            	  // above, which shows as zero rows.
            	  if(station.equals("埌东站")){
            		  lsit=getPullXML("LWSP",endstation,startdate, "1");

            	  }else if(station.equals("江南站")){
            		  lsit=getPullXML("LWSP",endstation,startdate, "2");
            	  }
            	  else if(station.equals("安吉站")){
            		  lsit=getPullXML("LWSP",endstation,startdate, "3");
            	  }
            	  else if(station.equals("西乡塘站")){
            		  lsit=getPullXML("LWSP",endstation,startdate, "4");
            	  }
            	  else if(station.equals("金桥站")){
            		  lsit=getPullXML("LWSP",endstation,startdate, "5");
            	  }

                  return lsit;
              }

              @Override
              protected void onPostExecute(List<BaseDate> result) {
				  dismissprogressdialog();
                  super.onPostExecute(result);
                  // Null means no XML or a failed parse. An empty list still goes to the handler
                  // and leaves the list with no rows.
                  if (result != null) {
                	  Log.i(TAG, "异步处理完成数据"+result.size());
                	  // Message what 3 hands the list to myHandler, which builds the adapter on
                	  // the main thread.
                	  Message result_msg=new Message();
                	  result_msg.obj=result;
                	  result_msg.what=3;
                	  myHandler.sendMessage(result_msg);
                  } else {
                      showToast(getResources().getString(R.string.net_error));
                  }

              }
          }


      	/**
      	 * Adapter whose rows combine one BaseDate per position, giving the departure time and the
      	 * surplus, with the trip values from the activity fields.
      	 */
      	private class MyDateAdapter extends BaseAdapter {
      		List<BaseDate> list=null;
      		Context context=null;
      		int type;
      		public MyDateAdapter(List<BaseDate> list,Context context,int type) {
      			this.type=type;
      			this.list=list;
      			this.context=context;

      		}

      		@Override
      		public int getCount() {
      			// myHandler only builds this adapter with a non-null list, so size is safe to read
      			// here.
      			return list.size();
      		}

      		@Override
      		public Object getItem(int position) {
      			return list.get(position);
      		}

      		@Override
      		public long getItemId(int position) {
      			return position;
      		}

      		/**
      		 * Recycles rows through the MyDateClass holder stored as the view tag. Each row is
      		 * coloured by its position: even positions get bus_show_item_bg and odd ones white, so
      		 * position 3 is white.
      		 */
      		@Override
      		public View getView(int position, View convertView, ViewGroup parent) {

      			if(type==1){
      				// colordode starts from the position, so the stripes follow the rows' order.
      				colordode=position;
      				TextView textview1=null;
      				TextView textview2=null;
      				TextView textview3=null;
      				TextView textview4=null;
      				TextView textview5=null;
      				TextView textview6=null;


      					if (convertView == null) {

      						// A new row looks up its six text views once and keeps them in the tag
      						// for later reuse.
      						convertView = layoutInflater.inflate(R.layout.activity_checkticket_listview_popuitem, null);
      						 textview1=(TextView)convertView.findViewById(R.id.start_timer_text);
      						textview2=(TextView)convertView.findViewById(R.id.origin_text);
      						textview3=(TextView)convertView.findViewById(R.id.finish_text);
      						textview4=(TextView)convertView.findViewById(R.id.station_text);
      						 textview5=(TextView)convertView.findViewById(R.id.surplus_text);
      						 textview6=(TextView)convertView.findViewById(R.id.textView6);



      						MyDateClass mydate=new MyDateClass(textview1,textview2,textview3,textview4,textview5,textview6);
      						convertView.setTag(mydate);
      						if (colordode % 2 == 0) {
      							convertView.setBackgroundColor(getResources().getColor(R.color.bus_show_item_bg));
      							colordode++;
      						} else {
      							convertView.setBackgroundColor(getResources().getColor(R.color.white));
      							colordode--;
      						}

      					} else {

      						MyDateClass mydate=(MyDateClass)convertView.getTag();
      						 textview1=mydate.textview1;
      						textview2=mydate.textview2;
      						textview3=mydate.textview3;
      						textview4=mydate.textview4;
      						textview5=mydate.textview5;
      						textview6=mydate.textview6;
      						// The colour is set again on a recycled row because it may still carry
      						// the other stripe from its last position.
      						if (colordode % 2 == 0) {
      							convertView.setBackgroundColor(getResources().getColor(R.color.bus_show_item_bg));
      							colordode++;
      						} else {
      							convertView.setBackgroundColor(getResources().getColor(R.color.white));
      							colordode--;
      						}

      					}
      					// Columns one, four and five are the same for every row, and the third is
      					// a fixed city name. Only the second and sixth come from the parsed item.
      					textview1.setText(startdate);
      					textview2.setText(list.get(position).getStart_timer_text());
      					textview3.setText("南宁");
      					textview4.setText(endstation);
      					textview5.setText(station);
      					textview6.setText(list.get(position).getSurplus_text());

      					Log.i(TAG, "加载泡泡窗口数据:");


      			}
      			return convertView;
      		}

        }
      	 /**
      	  * Row view holder, so a recycled row skips its findViewById calls.
      	  */
      	 private class MyDateClass {
      		private  TextView textview1;
      		private  TextView textview2;
      		private  TextView textview3;
      		private  TextView textview4;
      		private  TextView textview5;
      		private  TextView textview6;

      		 public MyDateClass(TextView textview1, TextView textview2, TextView textview3, TextView textview4, TextView textview5, TextView textview6) {
      			this.textview1=textview1;
      			this.textview2=textview2;
      			this.textview3=textview3;
      			this.textview4=textview4;
      			this.textview5=textview5;
      			this.textview6=textview6;

      		}
      	}
      	 /**
      	  * onPageStart and onPageEnd use the same page name, so the analytics record the span this
      	  * screen is visible.
      	  */
      	 @Override
      		protected void onResume() {
      			super.onResume();
      			MobclickAgent.onPageStart("车票查询详细列表");
      			MobclickAgent.onResume(this);
      		}
      		@Override
      		protected void onPause() {
      			super.onPause();
      			MobclickAgent.onPageEnd("车票查询详细列表");
      			MobclickAgent.onPause(this);
      		}
      		@Override
      		public boolean onKeyDown(int keyCode, KeyEvent event) {
      			 // Back finishes with the same transition as the back button, and super.onKeyDown
      			 // still runs afterwards.
      			 if (keyCode == KeyEvent.KEYCODE_BACK) {
      				 finish();
		    			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);

      			        }
      			return super.onKeyDown(keyCode, event);
      		}
}
