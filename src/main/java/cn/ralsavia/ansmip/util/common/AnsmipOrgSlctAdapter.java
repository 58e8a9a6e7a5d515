/*
 * Shows AnsmipOrg items in a list view; each row inflates the given layout and sets its tvItemTxt
 * to the org's name.
 */
package cn.ralsavia.ansmip.util.common;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import cn.ralsavia.ansmip.R;

import java.util.List;

public class AnsmipOrgSlctAdapter extends ArrayAdapter {
	private int resourceId;
	private List<AnsmipOrg> list;
	private Context context;

	/**
	 * resource must be a layout that contains a TextView with id tvItemTxt, or getView throws when
	 * it sets the text.
	 */
	public AnsmipOrgSlctAdapter(@NonNull Context context, int resource, List<AnsmipOrg> objects,Class cls,Operation call) {
		super(context, resource, objects);
		this.resourceId = resource;
		this.context=context;
		list=objects;
	}


	@Override
	public View getView(int position,@Nullable View convertView,@NonNull ViewGroup parent) {
		View view;
		view= LayoutInflater.from(getContext()).inflate(resourceId,parent,false);

		// position indexes the same list handed to the superclass, so it stays in step with the
		// adapter's count.
		AnsmipOrg org=list.get(position);

		TextView tvItemTxt=(TextView) view.findViewById(R.id.tvItemTxt);
		tvItemTxt.setText(org.getOrgname());

		return view;
	}

	public interface Operation{
	}
}
