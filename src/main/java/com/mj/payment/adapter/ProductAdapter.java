/*
 * Backs a list view of products, each a map read by key, and builds one row per call from a layout
 * the caller supplies. Each row shows the product's "bigPic" image. When the payment type contains
 * "MJ_", the row also shows a payment area with the "oneQrPic" image; otherwise that area is
 * hidden. The payment type and layout are fixed at construction.
 */
package com.mj.payment.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mj.payment.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

@SuppressLint("SetJavaScriptEnabled") 
public class ProductAdapter extends BaseAdapter{

    private Context context;
    private List<HashMap<String, Object>> listData;
    private String pamentType;
    private int itemLayout;
    public ProductAdapter(Context context,List<HashMap<String, Object>> listData, int itemLayout, String pamentType){
        this.context = context;
        // A null list is replaced by an empty one, so getCount returns 0 instead of failing.
        this.listData = (listData == null) ? (new ArrayList<HashMap<String, Object>>()) : listData;
        this.pamentType=pamentType;
        this.itemLayout = itemLayout;
    }
    @Override
    public int getCount() {
        return listData.size();
    }

    @Override
    public Object getItem(int position) {
        return listData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @SuppressLint("ViewHolder")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	
    	// A new row is inflated on every call and convertView is ignored. The holder lives only
    	// for this call and is not stored as a tag.
    	convertView = LayoutInflater.from(context).inflate(itemLayout, null);
    	Viewholder viewholder = new Viewholder();
        viewholder.productImage = (ImageView) convertView.findViewById(R.id.iv_item_product);
        viewholder.wxQRIV = (ImageView) convertView.findViewById(R.id.payment_item_porduct_wxqr_iv);
        viewholder.paymentLlayout = (LinearLayout) convertView .findViewById(R.id.payment_item_llayout);
        viewholder.ivZhifubao = (WebView) convertView.findViewById(R.id.payment_item_product_wv);
        viewholder.paymentIconIv = (ImageView) convertView.findViewById(R.id.payment_item_porduct_iv_payment_icon);
            viewholder.productImage.setNextFocusUpId(R.id.payment_radiolayout);
            
            // Both images are loaded by URL through FinalBitmap; a missing map key passes a null
            // URL.
            FinalBitmap fb= FinalBitmap.create(context);
            fb.display(viewholder.productImage, (String) listData.get(position).get("bigPic"));
            // pamentType must be non-null here, since contains is called on it.
            if(!pamentType.contains("MJ_")){
            	viewholder.paymentLlayout.setVisibility(View.GONE);
            }else{
            	viewholder.paymentLlayout.setVisibility(View.VISIBLE);
            	fb.display(viewholder.wxQRIV, (String) listData.get(position).get("oneQrPic"));
            }
            return convertView;
    }



    private  class Viewholder{
        private WebView ivZhifubao;
        private ImageView productImage;
        private ImageView wxQRIV;
        private ImageView paymentIconIv;
        private LinearLayout paymentLlayout;
    }
    
}
