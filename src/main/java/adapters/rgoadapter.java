/*
 * Renders group-buy price tiers from a JSON array. Each row shows a product's name, description,
 * current and next price, participant count and a progress bar toward the next price drop. getView
 * reuses a recycled row when one is offered. Either way it looks up every child view and rebinds
 * every field on each call, reading all values from the object at pos.
 */
package adapters;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.Valrenor.Omnilife.R;

import dalteza.JSONArray;
import dalteza.JSONObject;
import dalteza.JsonAdapter;

public class rgoadapter extends JsonAdapter {

    @Override
    public int getCount() {
        return items.length();
    }

    private final LayoutInflater inflater;

    public rgoadapter(Context context,
                           int resource,
                           JSONArray items)
    {
        super(context, resource, items);

        inflater = LayoutInflater.from(context);
    }

    public View getView(int pos, View v, ViewGroup parent) {

        // A row is inflated only when none is recycled; either way it is bound to the item at pos.
        if (v == null)
            v = inflater.inflate(R.layout.rgo_cell, null);
        // A fresh ViewHeader is made and set as the row's tag on every bind.
        ViewHeader hold = new ViewHeader();


        JSONObject obj = items.getJSONObject(pos);

        TextView title = (TextView) v.findViewById(R.id.description_title);
        TextView orderstogo = (TextView) v.findViewById(R.id.orderstogo);


        ProgressBar progressBar1 =  (ProgressBar) v.findViewById(R.id.progressBar1);

        // The bar's maximum is the count needed for the next drop and its progress is the current
        // count; for example, NextCount 50 and CurrentCount 20 fill the bar to 40%.
        int NextCount = obj.getInt("NextCount");
        int CurrentCount = obj.getInt("CurrentCount");
        progressBar1.setMax(NextCount);
        progressBar1.setProgress(CurrentCount);




        TextView desc = (TextView) v.findViewById(R.id.desc);
        desc.setText(obj.getString("Text"));


        title.setText(obj.getString("Name"));
        // NextCountDiff is shown as given, so a value of 12 reads "12 orders to go".
        orderstogo.setText(obj.getString("NextCountDiff") + " orders to go");



        TextView currentprice = (TextView) v.findViewById(R.id.currentprice);
        currentprice.setText(obj.getString("CurrentPriceFormatted"));


        TextView currentpricedet = (TextView) v.findViewById(R.id.currentpricedet);
        // Combines the formatted base price and the percent off; for example, "PriceFormatted"
        // 40.00 with "PercentOff" 25 gives "(from 40.00, 25% off)".
        currentpricedet.setText("(from " + obj.getString("PriceFormatted") + ", " + obj.getString("PercentOff")  + "% off)");


        TextView nextprice = (TextView) v.findViewById(R.id.nextprice);
        nextprice.setText(obj.getString("NextDropPriceFormatted"));

        TextView nextpricedet = (TextView) v.findViewById(R.id.nextpricedet);
        nextpricedet.setText("(" + obj.getString("NextPercentOff") + "% off)");

        TextView participants = (TextView) v.findViewById(R.id.participants);
        // The participant count is the same CurrentCount that drives the progress bar.
        participants.setText(obj.getString("CurrentCount"));

        JSONArray prices = obj.getJSONArray("Prices");
        String pricesdata = "";
        JSONObject priceobjx;
        // With tiers for 10 and then 20 participants, the 20-participant line comes out on top.
        for (int i=0;i<prices.length();i++)
        {
            priceobjx = prices.getJSONObject(i);
            // each price tier is prepended, so the list ends up in reverse order
            pricesdata = "<center>" + priceobjx.getString("KCount") + " <b>Participants</b> " + priceobjx.getString("PriceFormatted") +"</center><br>" +
                    pricesdata;
        }

        TextView pricestxt = (TextView) v.findViewById(R.id.prices);
        // Html.fromHtml turns the <b> and <br> tags into bold text and line breaks in the
        // TextView.
        pricestxt.setText(Html.fromHtml(pricesdata));

        v.setTag(hold);


        return v;
    }

    static class ViewHeader
    {
        ImageView vImg;
    }

    static class ViewHolder
    {
        ImageView vImg;
        TextView vName;
    }


}
