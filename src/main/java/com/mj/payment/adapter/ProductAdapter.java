package com.mj.payment.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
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
    private String apkType;
    public ProductAdapter(Context context,List<HashMap<String, Object>> listData, String pamentType, String apkType){
        this.context = context;
        this.listData = (listData == null) ? (new ArrayList<HashMap<String, Object>>()) : listData;
        this.pamentType=pamentType;
        this.apkType = apkType;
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
        return 0;
    }

    @SuppressLint("ViewHolder")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	
    	Integer item_view = (position == 1) ? R.layout.item_product_right : R.layout.item_product_left;
    	convertView = LayoutInflater.from(context).inflate(item_view, null);
    	Viewholder viewholder = new Viewholder();
        viewholder.productImage = (ImageView) convertView.findViewById(R.id.iv_item_product);
        viewholder.wxQRIV = (ImageView) convertView.findViewById(R.id.payment_item_porduct_wxqr_iv);
        viewholder.paymentLlayout = (LinearLayout) convertView .findViewById(R.id.payment_item_llayout);
        viewholder.ivZhifubao = (WebView) convertView.findViewById(R.id.payment_item_product_wv);
        viewholder.paymentIconIv = (ImageView) convertView.findViewById(R.id.payment_item_porduct_iv_payment_icon);
            viewholder.productImage.setNextFocusUpId(R.id.payment_radiolayout);
            
            if(TextUtils.isEmpty(pamentType)){
            	viewholder.paymentLlayout.setVisibility(View.GONE);
            	 FinalBitmap fb= FinalBitmap.create(context);
            	 fb.display(viewholder.productImage, listData.get(position).get("bigPic").toString());
            }else{
            	viewholder.paymentLlayout.setVisibility(View.VISIBLE);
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
