/*
 * Adapts a list of string maps to rows that show M_NM and M_FNM, plus a delete icon for rows whose
 * M_F is "1". Row views are reused through a ViewHolder stored as the row's tag. Tapping the icon
 * climbs from it to the row, reads the LbT2 text, which holds M_FNM, and passes it with the icon
 * to DelFileDialog. Confirming the dialog deletes that path as a file, shows a snackbar message
 * through the activity and hides the icon.
 */
package solbevik.app22;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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

import java.io.File;
import java.util.HashMap;
import java.util.List;


public class Binder_itm_dtl extends BaseAdapter {
	List<HashMap<String, String>> DataColl;
	LayoutInflater inflater;
	 MainActivity  mActv;
	private static  String TAG="Binder_itm_dtl";

	int book_id=0;
	Drawable draw;
	/**
	 * Holds only the most recently bound row. Every getView call overwrites it, so the delete
	 * dialog hides the icon that was tapped, not this one's.
	 */
	ViewHolder holder ;
	FrgBrsItmDtl Fra;
	ImageView thumb_image;
	public Binder_itm_dtl() {
	}
	/**
	 * Failures are only logged; DataColl is set first, and getCount needs it to be non-null.
	 */
	public Binder_itm_dtl(MainActivity mAct, FrgBrsItmDtl ListFr,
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
	 * Returns null and 0 for every position, so row data is reached only through DataColl by
	 * position.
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

	/**
	 * f_nm is used directly as a file path. Only a successful delete shows the message and hides
	 * img_del; a failed one is only logged. The exists() result is logged, not checked.
	 */
	public void DelFileDialog(final String f_nm, final View img_del) {

		new AlertDialog.Builder(mActv)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(mActv.getString(R.string.del_msg))
				.setMessage(f_nm)
				.setPositiveButton("Yes", new DialogInterface.OnClickListener()
				{@Override
				public void onClick(DialogInterface dialog, int which) {
					Boolean res;
					Log.d(TAG,"DelFileDialog onClick which: "+which + ",  file :"+f_nm) ;
					File srcFile=new File(f_nm);
					try{
						res= srcFile.exists();
						Log.d(TAG,"onClick srcFile.exists(): "+res );
						res= srcFile.delete();
						if(res){
							mActv.show_snakText(mActv.getString(R.string.del_ok));
							img_del.setVisibility(View.INVISIBLE);
						}
						else {
							Log.d(TAG,"onClick: cant del file res:" +res);
						}
					}
					catch(Exception e){
						Log.e(TAG, "del err "+e.toString());
					}

				}

				})
				.setNegativeButton("No", null)
				.show();


	}

	public View getView (int position, View v, ViewGroup parent){
		View vi=v;

		// Child views are looked up and fonts overridden only when a row is inflated; a reused row
		// keeps both.
		if(vi==null) {

			if(mActv.lng.equalsIgnoreCase("ar")) {
				vi = inflater.inflate(R.layout.item_dtl_lst, null);

			}
			else {
				vi = inflater.inflate(R.layout.item_dtl_lst, null);
			}

			holder = new ViewHolder();

			holder.rel2= vi.findViewById(R.id.lst_top);
			holder.rTmp = vi.findViewById(R.id.mn_ly_lst);
			Globalvar.overrideFonts(mActv,holder.rTmp) ;
			holder.lb2= vi.findViewById(R.id.LbT2);
			holder.tvNm= vi.findViewById(R.id.LbT1);
			holder.tvImg= vi.findViewById(R.id.img_dwn1);
			holder.img_del= vi.findViewById(R.id.img_del);
			holder.prg1= vi.findViewById(R.id.progressBar);
			vi.setTag(holder);
		} else {
			holder = (ViewHolder) vi.getTag();
		}
		try {
			holder.rel2.setVisibility(View.VISIBLE);
			// A missing key gives empty text. A missing M_F throws on equalsIgnoreCase, and the
			// catch logs it, leaving the rest of the row as it was bound before.
			holder.tvNm.setText(DataColl.get(position).get("M_NM"));
			holder.lb2.setText(DataColl.get(position).get("M_FNM"));
			holder.tvNm.setTag(DataColl.get(position).get("M_URL"));

			// Both branches set the colour and the icon visibility, so a reused row drops the
			// previous row's state.
			if(DataColl.get(position).get("M_F").equalsIgnoreCase("1")) //  file exist
			{
				holder.tvNm.setTextColor(mActv.getResources().getColor(R.color.cHeader2) );
				holder.img_del.setVisibility(View.VISIBLE);
			}
			else
			{
				holder.tvNm.setTextColor(mActv.getResources().getColor(R.color.color_bTxt) );
				holder.img_del.setVisibility(View.INVISIBLE);

			}

			// The listener runs later, outside this try. It casts along the expected nesting:
			// icon, parent, LinearLayout row, ListView. Any other layout nesting would throw when
			// the icon is tapped.
			holder.img_del.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					View vParent= (View) v.getParent();
					LinearLayout rw = (LinearLayout)vParent.getParent();
					ListView li =(ListView)rw.getParent();
					TextView lb1 = rw.findViewById(R.id.LbT2);
					li.getPositionForView(vParent);

					DelFileDialog(lb1.getText().toString(), v);
					Log.d(TAG,"onClick lb1.getTag(): "+lb1.getText().toString() );
				}
			});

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
		ImageView img_del ;
		ProgressBar prg1;
		View tv1;

	}
}
