/*
 * Renders one submenu row per JSONObject, showing its pmsname. For entries whose pmstype is not 1
 * (submenus), it sets the row's image to cm_btn; type-1 entries keep the layout's default image.
 * Each call inflates a fresh view, so convertView is never reused. The constructor's class and
 * Operation arguments are accepted but not kept. A malformed entry is logged and its row is
 * returned partly filled.
 */
package cn.ralsavia.ansmip;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import org.json.JSONObject;

public class AcSysSubmenuAdapter extends ArrayAdapter
{
    private int resourceId;
    private Context context;
    /**
     * The same list handed to ArrayAdapter, kept so getView can cast items straight to JSONObject.
     */
    private List list;

    public AcSysSubmenuAdapter(@NonNull Context context, int resource, List list, Class aClass, Operation operation) {
        super(context, resource, list);
        resourceId = resource;
        this.context = context;
        this.list = list;
    }

    public interface Operation {

    }

    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view = inflater.inflate(resourceId, parent, false);

        try {
            JSONObject obj = (JSONObject) list.get(position);

            TextView tvItem = (TextView) view.findViewById(R.id.tvItem);
            tvItem.setText(obj.getString("pmsname"));

            if (obj.getInt("pmstype") != 1){
                ((ImageView)view.findViewById(R.id.ivItem)).setImageResource(R.mipmap.cm_btn);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return view;
    }
}
