/*
 * Adapts a list of string maps to rows showing M_NM and M_PID, with M_URL kept as the name's tag.
 * Rows are reused through a ViewHolder stored as the view tag. Each bind resets the text, colour
 * and background, so a reused row shows only its own data.
 */
package solbevik.app22;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

public class Binder_lib_list extends BaseAdapter {

	List<HashMap<String, String>> DataColl;
	LayoutInflater inflater;
	MainActivity mActv;
	int book_id=0;
	Drawable draw;
	ViewHolder holder ;
	FrgBrsLib_Data Fra;
	ImageView thumb_image;

	public Binder_lib_list() {
	}

	/**
	 * Failures are only logged; getCount needs rows to be non-null.
	 */
	public Binder_lib_list(MainActivity mAct, FrgBrsLib_Data ListFr,
                           List<HashMap<String, String>> rows)
	{
		try{
			DataColl=rows;
			Fra=ListFr;
			mActv=mAct;
			inflater = (LayoutInflater)mAct.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		catch(Exception er )
		{
			Log.e("Binder_wrh_ball err",er.toString());
		}

	}
	/**
	 * Returns null and 0 for every position; row data is reached only through DataColl.
	 */
	@Override
	public Object getItem(int number) {
		return null;
	}

	@Override
	public long getItemId(int number) {
		return 0;
	}

	@Override
	public int getCount() {
		return DataColl.size();
	}


	public View getView (int position, View v, ViewGroup parent){
		View vi=v;
		// Views are found and fonts overridden only on inflation; a reused row keeps both.
		if(vi==null) {

			if(mActv.lng.equalsIgnoreCase("ar")) {
				vi = inflater.inflate(R.layout.lib_lst, null);

			}
			else {
				vi = inflater.inflate(R.layout.lib_lst, null);
			}

			holder = new ViewHolder();

			holder.rel2= vi.findViewById(R.id.lst_top);
			holder.rTmp = vi.findViewById(R.id.mn_ly_lst);
			Globalvar.overrideFonts(mActv,holder.rTmp) ;
			holder.lb2= vi.findViewById(R.id.LbT2);
			holder.tvNm= vi.findViewById(R.id.LbT1);
			holder.tvImg= vi.findViewById(R.id.img_logo);
			holder.prg1= vi.findViewById(R.id.progressBar);
			vi.setTag(holder);
		} else {
			holder = (ViewHolder) vi.getTag();
		}
		try {
			holder.rel2.setVisibility(View.VISIBLE);
			// A missing M_NM or M_PID gives empty text rather than an error.
			holder.tvNm.setText(DataColl.get(position).get("M_NM"));
			holder.tvNm.setTag(DataColl.get(position).get("M_URL"));
			holder.lb2.setText(DataColl.get(position).get("M_PID"));

			// Each bind replaces the reused view's previous listener with a new one. Its cast
			// chain expects the logo to sit in a view inside a LinearLayout that sits directly
			// inside the ListView; any other nesting throws when the logo is tapped.
			holder.tvImg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					View vParent= (View) v.getParent();
					LinearLayout rw = (LinearLayout)vParent.getParent();
					ListView li =(ListView)rw.getParent();
					li.getPositionForView(vParent);
				}
			});

			// Rows whose M_URL equals "url", ignoring case, get white text and the selected
			// background; other rows get plain text and none, also in a reused view. A null M_URL
			// throws here and is logged by the catch.
			if(DataColl.get(position).get("M_URL").equalsIgnoreCase("url")) {
				holder.tvNm.setTextColor(mActv.getResources().getColor(R.color.white));
				holder.rel2.setBackground(mActv.getResources().getDrawable(R.drawable.shape_list2_sel));
			}
			else {
				holder.tvNm.setTextColor(mActv.getResources().getColor(R.color.color_bTxt));
				holder.rel2.setBackground(null);
			}

		}

		catch (Exception err) {
			Log.e( "Binder_wrh_ball err", err.toString());
		}
		return vi;
	}

	static class ViewHolder{
		LinearLayout rTmp;
		TextView lb2;
		RelativeLayout rel2;
		TextView tvNm  ;
		ImageView tvImg ;
		ProgressBar prg1;
		View tv1;

	}
}
