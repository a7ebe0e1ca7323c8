/*
 * Lists cities through LVGV and acts on the text of the tapped row. The launching intent's
 * "ciymanage" bundle selects the mode. When present, it holds the names already managed: a
 * duplicate tap shows a toast and keeps the screen open, and any other tap hands the name back.
 * When absent, the name is sent on to MainActivity. In both cases the activity then finishes, and
 * it registers with UrunApp on create and unregisters on destroy.
 */
package activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evtelin.urnyq.R;

import core.LVGV;

import java.util.ArrayList;

/**
 * City picker. When started from city management, it returns the choice as result code 22;
 * otherwise it opens the main screen with the chosen city.
 */
public class City extends Activity implements OnClickListener{
	private View view;
	protected LayoutInflater inflater;
	private ListView lv_province ;
	/** 城市名称 */
	private String cityName;
	private Bundle ciymanage;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UrunApp.getInstance().addActivity(this);
		setContentView(R.layout.city_act);
		// getExtras() returns null when the intent carries no extras at all, so launchers must
		// supply at least one extra. A missing "ciymanage" just leaves the field null.
		ciymanage = (Bundle) this.getIntent().getExtras().get("ciymanage");
		((TextView)this.findViewById(R.id.tv_newlist_title)).setText("选择城市（不含港、澳、台）");
		LinearLayout newreturn =(LinearLayout)this.findViewById(R.id.ll_newlist_return);
		newreturn.setOnClickListener(this);
		
		inflater=(LayoutInflater)this.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		// 中国城市
		view=this.findViewById(R.id.city_contries_gv);
		lv_province = (ListView) this.findViewById(R.id.contries_gv_contries);
		OnItemClickListener onItemClickListener = new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// The name comes from the row view's label, not from adapter data.
				cityName = ((TextView) v.findViewById(R.id.contries_grid_item_tv)).getText().toString();
				if(ciymanage != null){
					// CityManagement stores this list under the same key. The check uses exact
					// equals, so spelling or spacing variants are not treated as duplicates.
					ArrayList<String> list = (ArrayList<String>) ciymanage.get("ciymanage");
					for(int i = 0;i<list.size();i++){
						if(list.get(i).equals(cityName)){
							Toast.makeText(City.this, cityName+"已经在城市管理列表中", Toast.LENGTH_SHORT).show();
							return;
						}
					}
					Intent in = new Intent();
					in.putExtra("cityname", cityName);
					// The name travels in the "cityname" extra, which
					// CityManagement.onActivityResult reads.
					City.this.setResult(22,in);
				}else{
					Intent intent = new Intent(City.this,MainActivity.class);
					intent.putExtra("cityname", cityName);
					startActivity(intent);
				}
				City.this.finish();
			}
		};
		LVGV mGridView = new LVGV(this, onItemClickListener, null);
		// Replaces the ListView found earlier with the one LVGV returns from the container view.
		lv_province = mGridView.getListView(view);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.ll_newlist_return:
			this.finish();
		}
	}
	
	@Override
	protected void onDestroy() {
		UrunApp.getInstance().removeActivitty(this);
		super.onDestroy();
	}
}
