/*
 * A TextView that keeps the font file path it was given and shows the typeface
 * FontManagerSingleInstance returns for that path. The path can be read back later.
 */
package com.syvolin.moutianshuiyinwang.template.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.syvolin.moutianshuiyinwang.template.utils.FontManagerSingleInstance;

public class TemplateTextView extends TextView { 
	  
   private Context mContext;
   private String mTypefaceAbsolutePath = null;
   

	public TemplateTextView(Context context, AttributeSet attrs, int defStyle) {  
       super(context, attrs, defStyle);  
       mContext = context;
    }  
  
    /**
     * The assignment repeats what the chained constructor already did.
     */
    public TemplateTextView(Context context, AttributeSet attrs) {
       this(context, attrs,0);
       mContext = context;
    } 
      
    public TemplateTextView(Context context) {  
       this(context, null);
       mContext = context;
    } 
    
    /**
     * The path is stored before the lookup, so getTypefacePath returns it whatever the lookup
     * yields.
     */
    public void setMyTypeface(String path){
    	mTypefaceAbsolutePath = path;
    	this.setTypeface( FontManagerSingleInstance.instance().getTypefaceByFontPath(mContext, mTypefaceAbsolutePath));
    }
    
    /**
     * Returns null until setMyTypeface has been called.
     */
    public String getTypefacePath(){
    	return mTypefaceAbsolutePath;
    }
    
}
