/*
 * Edits the saved city list, which is read from the "citylist" table of the "urun" database
 * through DBHelper. Outside edit mode, the adapter appends an "add" sentinel while the list holds
 * fewer than 9 entries. Tapping the sentinel starts City for a result with the current names; the
 * returned name takes the sentinel's slot and is written with addOrUpdate. Edit mode, toggled by
 * the header button or a long press, drops the sentinel and shows delete buttons. The state flag
 * records that something was added or deleted, and finish() then opens MainActivity.
 */
package activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtelin.urnyq.R;

import core.DBHelper;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class CityManagement extends Activity implements OnClickListener  {
    private GridView mGridView;
    private ContriesAdapter mContriesAdapter;
	private List<String> list;
	private String currentCity;
	Bundle bundle;
	private TextView title,manage;
	/**
	 * Set true after any add or delete; changeCity checks it when the screen finishes.
	 */
	boolean state = false;
   @Override
protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	UrunApp.getInstance().addActivity(this);
	this.setContentView(R.layout.city_management);
	
	title = (TextView)this.findViewById(R.id.tv_newlist_title);
	title.setText("城市管理");
	manage = (TextView)this.findViewById(R.id.tv_exit);
	manage.setVisibility(View.VISIBLE);
	manage.setText("编辑");
	manage.setOnClickListener(this);
	LinearLayout newreturn =(LinearLayout)this.findViewById(R.id.ll_newlist_return);
	newreturn.setOnClickListener(this);
	
	mGridView = (GridView)this.findViewById(R.id.city_management_gv);
	// Names equal to this extra are labelled as the current city in the grid.
	currentCity = this.getIntent().getStringExtra("currenCity");
	// Must run before the adapter is built, since the adapter constructor reads the list's size
	// and last element.
	getCityList();
	mContriesAdapter = new ContriesAdapter(this,list);
	mGridView.setAdapter(mContriesAdapter);
	
	mGridView.setOnItemClickListener(new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int position,
				long id) {
			// The sentinel is recognized by two tests: the tapped cell is the last one, and the
			// last entry is "add". In edit mode the sentinel is gone, so a tap on the last cell
			// takes the other branch.
			if((adapterView.getPositionForView(view)+1 == adapterView.getCount()) && (list.get(adapterView.getCount()-1).equals("add"))){
				Intent intent = new Intent(CityManagement.this,City.class);
				bundle = new Bundle();
				// The copy includes the "add" sentinel along with the real names.
				bundle.putStringArrayList("ciymanage", new ArrayList<String>(list));
				intent.putExtra("ciymanage", bundle);
				startActivityForResult(intent, 22);
			}else{
				// Stores the tapped position in the static field, then closes, which runs
				// changeCity.
				adapterViewId = adapterView.getPositionForView(view);
				finish();
			}
		}
	});
	
	mGridView.setOnItemLongClickListener(new OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			// A long press on any cell toggles edit mode, the same as the header button.
			mContriesAdapter.setHideaway();
			mContriesAdapter.notifyDataSetChanged();
			return true;
		}
	});
}
   static int adapterViewId = -1;
   
   /**
    * Every call to finish here, from the return row or from an item tap, runs changeCity first.
    */
   public void finish() {
	   changeCity();
	   super.finish();
   }

	private void changeCity() {
		if (state) {
			Intent cityIntent=new Intent(this, MainActivity.class);
			startActivity(cityIntent);
		}
	}
   
   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	   if(data!=null){
		    String cityName = data.getStringExtra("cityname");
			ContentValues cv = new ContentValues();
			cv.put("city_name", cityName);
			// Overwrites the last slot, which holds the sentinel because City is only started from
			// it. For example, [A, B, add] becomes [A, B, C], and notifyDataSetChanged then
			// appends the sentinel again, giving [A, B, C, add]. With 8 cities, the new 9th entry
			// leaves no sentinel.
			list.set(list.size()-1, cityName);
			dbHelper.addOrUpdate("citylist", cv);
			mContriesAdapter.notifyDataSetChanged();
			state = true;
	   }
   }
    
   private DBHelper dbHelper;
   public void getCityList(){
		dbHelper = new DBHelper(this,"urun");
		String sql = "select city_name from citylist";
		list = dbHelper.query(sql);
	}
   
    class ContriesAdapter extends BaseAdapter {
     /**
      * This is the same List object as the activity's list, so sentinel edits here also change the
      * activity's data.
      */
     List<String> contries;
     public LayoutInflater mLayoutinfla;
     Context context;
     boolean isHideaway = false;
     TextView tv1,tv2,del_city_tv;
     ImageView img;
     LinearLayout city_manage_item_layout,fl;
     int size,viewWidth,viewHight;
     String city;
        public ContriesAdapter(Context context, List<String> list) {
	     this.context = context;
	     this.contries = list;
	     this.mLayoutinfla = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	     size = list.size();
	     // The sentinel is appended only when fewer than 9 entries exist and the last one is not
	     // already "add". With 9 saved cities, no add cell appears.
	     if(size < 9 && (size == 0 || !list.get(size-1).equals("add"))){
	    	 list.add("add");
	     }
        }
        
        public void setHideaway(){
        	if(isHideaway){
        		isHideaway = false;
        	}else{
        		isHideaway = true;
        	}
        }
        
        @Override
    	public void notifyDataSetChanged() {
        	size = list.size();
        	// The identity test matches only the literal sentinel instance added in this class,
        	// not an equal string read from the database. Edit mode removes the sentinel; leaving
        	// edit mode appends it while fewer than 9 entries remain.
        	if(size > 0 && isHideaway && list.get(size-1) == "add"){
        		list.remove(size-1);
        	}else if(!isHideaway && list.size()<9){
        		list.add("add");
        	}
        	super.notifyDataSetChanged();
        }
        
        @Override
        public int getCount() {
        return contries.size();
        }

        @Override
        public Object getItem(int position) {//获得当前行Item
        return contries.get(position);
        }

        @Override
        public long getItemId(int position) {
        return position;
        }

        @Override
        public View getView(final int position, View view, ViewGroup groupview) {
         // A new view is inflated on every call, and the adapter-level view fields always point at
         // the view built most recently.
         View itemView = mLayoutinfla.inflate(R.layout.city_management_gv_item2, null);
         // Divides the grid into thirds for a 3 by 3 layout, which matches the 9-entry cap. For
         // example, a 760 by 950 grid gives cells of (760-40)/3 = 240 by (950-50)/3 = 300.
         viewWidth = (groupview.getWidth() - 40) /3;
         viewHight = (groupview.getHeight() - 50) /3;
         itemView.setLayoutParams(new AbsListView.LayoutParams(viewWidth,viewHight));

         tv1 = (TextView)itemView.findViewById(R.id.city_manage_item_name);
         tv2 = (TextView)itemView.findViewById(R.id.city_manage_item_state);
         img = (ImageView)itemView.findViewById(R.id.city_manage_item_img);
         del_city_tv = (TextView)itemView.findViewById(R.id.del_city_tv);
         city_manage_item_layout = (LinearLayout)itemView.findViewById(R.id.city_manage_item_layout);
         tv1.setVisibility(View.VISIBLE);
        	 // When the sentinel is last, earlier positions show cities and the last shows the add
        	 // image with "添加城市"; otherwise every position is a city.
        	 if(getItem(list.size()-1).toString().equals("add")){
			 	if(position < list.size()-1){
			 	 city = getItem(position).toString();
		         img.setVisibility(View.GONE);
		         tv1.setText(city);
		         if(city.equals(currentCity)){
		       	  tv2.setText("当前");
		       	  tv2.setBackgroundResource(R.drawable.city_manage_tv);
		         }else{
		       	  tv2.setText("设为当前");
		          tv2.setBackgroundResource(R.drawable.city_manage_tv1);
		         }
			 	}else{
			 	 img.setVisibility(View.VISIBLE);
			 	 tv1.setText("");
			 	 tv1.setVisibility(View.GONE);
		         tv2.setText("添加城市");
		         tv2.setBackgroundResource(R.drawable.city_manage_tv1);
			 	}
        	}else{
	         city = getItem(position).toString();
	         img.setVisibility(View.GONE);
	         tv1.setText(city);
	         if(city.equals(currentCity)){
	       	  tv2.setText("当前");
	       	  tv2.setBackgroundResource(R.drawable.city_manage_tv);
	         }else{
	       	  tv2.setText("设为当前");
	          tv2.setBackgroundResource(R.drawable.city_manage_tv1);
	         }
        	}
			if(isHideaway){
				del_city_tv.setVisibility(View.VISIBLE);
				// The position is stored in the tag so the shared listener knows which row to
				// delete.
				del_city_tv.setTag(position);
				city_manage_item_layout.setClickable(true);
				tv2.setClickable(true);
				del_city_tv.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						int delTag = Integer.parseInt(v.getTag().toString());
						// The row is deleted by name from the database, then by index from the
						// list. Because edit mode is on, notifyDataSetChanged does not re-add the
						// sentinel.
						dbHelper.del("citylist", list.get(delTag));
						list.remove(delTag);
						notifyDataSetChanged();
						state = true;
					}
				});
			}else{
				itemView.setVisibility(View.VISIBLE);
				del_city_tv.setClickable(true);
				del_city_tv.setVisibility(View.GONE);
				city_manage_item_layout.setClickable(false);
				tv2.setClickable(false);
			}
			city_manage_item_layout.setBackgroundResource(R.drawable.city_management_lay);
			// An alpha of 100 out of 255 leaves the cell background mostly transparent.
			city_manage_item_layout.getBackground().setAlpha(100);
         
         return itemView;
        }
	}
   @Override
protected void onDestroy() {
	UrunApp.getInstance().removeActivitty(this);
	super.onDestroy();
}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.tv_exit:
			// The header button toggles edit mode; the return row closes the screen through the
			// overridden finish.
			mContriesAdapter.setHideaway();
			mContriesAdapter.notifyDataSetChanged();
			break;
		case R.id.ll_newlist_return:
			finish();
		}
		
	}
}
