/*
 * Lists ranking requirements, one row per JSON object, showing the requirement name, the required
 * value, the current value and a pass or fail icon. getView reads "Name", "RequiredValue",
 * "CurrentValue" and "Qualifies" from the item at the position, then fills a ViewHolder that is
 * created once per inflated row and kept in the row's tag.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.Valrenor.Omnilife.R;

import dalteza.JSONArray;
import dalteza.JSONObject;
import dalteza.JsonAdapter;

public class RankingAdapter extends JsonAdapter {
    Context _context;
    private LayoutInflater inflater;
    private int ResourceID = 0;

    public RankingAdapter(Context context, int resource, JSONArray items) {
        super(context, resource, items);
        // Kept so getView can load the qualified and unqualified icons from this context's
        // resources.
        _context = context;
        inflater = LayoutInflater.from(context);

        this.ResourceID = resource;
    }

    public int getCount() {
        return items.length();
    }

    public View getView(int pos, View convertView, ViewGroup parent) {
        JSONObject item = getItem(pos);
        ViewHolder holder = null;

        String name = item.getString("Name");
        String requiredValue = item.getString("RequiredValue");
        String currentValue = item.getString("CurrentValue");
        boolean qualified = item.getBoolean("Qualifies");

        // Child views are looked up only when a row is first inflated; a recycled row brings its
        // holder back through the tag.
        if (convertView == null) {
            convertView = inflater.inflate(ResourceID, null);

            holder = new ViewHolder();


            holder.tvRequirements = (TextView) convertView
                    .findViewById(R.id.txt_requirements);

            holder.tvRequired = (TextView) convertView
                    .findViewById(R.id.txt_required);

            holder.tvActual = (TextView) convertView
                    .findViewById(R.id.txt_actual);

            holder.imgPass = (ImageView) convertView
                    .findViewById(R.id.img_pass);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Every field is rewritten on each call, including the icon below, where "Qualifies" true
        // picks icon_qualified and false picks icon_unqualified, so nothing from the row's
        // previous item remains.
        holder.tvRequirements
                .setText(name);

        holder.tvRequired
                .setText(requiredValue);

        holder.tvActual
                .setText(currentValue);

        // showing pass icon
        holder.imgPass
                .setImageDrawable(_context.getResources().getDrawable(qualified ? R.drawable.icon_qualified : R.drawable.icon_unqualified));

        return convertView;
    }

    private static class ViewHolder {
        TextView tvRequirements;
        TextView tvRequired;
        TextView tvActual;
        ImageView imgPass;
    }
}
