/*
 * Inflates one of several item layouts into a LinearLayout according to a kind code and keeps the
 * ImageView with id metroitem_img from it; a static helper looks up resource ids by reflection.
 */
package com.mj.tv.appstore.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mj.tv.appstore.R;

import java.lang.reflect.Field;

public class CardView extends LinearLayout {

	private Integer kind;
	private ImageView imageView;
	@SuppressLint("ResourceType")
	public CardView(Context context ,Integer kind){
		super(context, null);
		
		setClipChildren(false);
		setClipToPadding(false);
		//判断XML模式
		Integer layoutId=  R.layout.item_recycler_list_6;
		if(kind==2)
			layoutId= R.layout.item_recycler_list_2;
		if(kind==3)
			layoutId= R.layout.item_recycler_list_3;
		if(kind==4)
			layoutId= R.layout.item_recycler_list_4;
		if(kind==5)
			layoutId= R.layout.item_recycler_list_5;
		if(kind==11)
			layoutId= R.layout.item_recycler_list_1x1_n;
		LayoutInflater inflater = LayoutInflater.from(context);
		// Attaches the inflated views to this card, so the findViewById below can reach them.
		inflater.inflate(layoutId, this,true);
		
		imageView = (ImageView) this.findViewById(R.id.metroitem_img);
	}

	public ImageView getImageView() {
		return imageView;
	}

	public void setImageView(ImageView imageView) {
		this.imageView = imageView;
	}

	/**
	 * Reads the public static int field variableName of the nested class packageName.R$className;
	 * any failure, such as a missing class or field, is logged, and 0 is returned.
	 */
	public static int getResourceId(String packageName,String className, String variableName) {
        int outcome = 0;
        try {
            Class<?> aClass = Class.forName(packageName + ".R$" + className);
            Field field = aClass.getField(variableName);
            outcome = field.getInt(aClass);
        }catch (Exception e){
            Log.e("TAG", "缺少" + variableName + "文件!");
            e.printStackTrace();
        }
        return outcome;
    }    
}
