/*
 * An ImageView that forces its measured height to equal its measured width, so it stays square
 * whatever height its layout asks for. All three constructors only pass through to ImageView.
 */
package com.privomex.gangwanapp.globalshopping;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SquareImageView extends ImageView {  
    
      
    public SquareImageView(Context context) {  
        super(context);  
    }  
  
    public SquareImageView(Context context, AttributeSet attrs) {  
        super(context, attrs);  
    }  
  
    public SquareImageView(Context context, AttributeSet attrs, int defStyle) {  
        super(context, attrs, defStyle);  
    }  
  
    @Override  
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {  
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);  
        // After the normal measure the height is discarded: a view measured 300 px wide and 180 px
        // tall ends up 300 by 300.
        setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());  
    }  
}
