/*
 * A SeekBar whose size-change handling runs the thumb layout twice, once with the indeterminate
 * flag flipped and once with it restored, and leaves the flag as it found it.
 */
package com.youku.paike.widget;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.SeekBar;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class CorrectedSeekBar extends SeekBar{	
	
	public CorrectedSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public CorrectedSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public CorrectedSeekBar(Context context) {
		super(context);
	}

	@Override  
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {  
	    // True when the bar is determinate on entry, so setting it flips the flag; each branch
	    // ends by setting !skipFirstAnimation, which is the entry value.
	    boolean skipFirstAnimation = !isIndeterminate();  
	    if (Build.VERSION.SDK_INT >= 17)  
	    {  
	         try  
	         {  
	            boolean indeterminate = isIndeterminate();  
	            setIndeterminate(skipFirstAnimation);  
	            // From API 17 the non-public AbsSeekBar.updateThumbPos(int, int) is reached by
	            // reflection, and setAccessible lets it be called from outside its class.
	            Class<?> c = Class.forName("android.widget.AbsSeekBar");  
	            Method m = c.getDeclaredMethod("updateThumbPos", new Class[]{int.class, int.class});  
	            m.setAccessible(true);  
	            m.invoke(this, w, h);       
	            setIndeterminate(indeterminate);  
	            m.invoke(this, w, h);  
	         } catch (ClassNotFoundException e)  
	         {  
	            e.printStackTrace(); 
	         } catch(NoSuchMethodException e)  
	         {  
	        	 e.printStackTrace(); 
	        	// Only this failure and an exception thrown from inside the method make the stock
	        	// onSizeChanged run on API 17 and up.
	        	super.onSizeChanged(w, h, oldw, oldh);  
	         }  
	         catch (IllegalArgumentException e)  
	         {  
	            e.printStackTrace(); 
	         } catch (IllegalAccessException e)  
	         {  
	            e.printStackTrace(); 
	         } catch (InvocationTargetException e)  
	         {  
	        	 e.printStackTrace(); 
	        	super.onSizeChanged(w, h, oldw, oldh);  
	         } finally  
	         {  
	            setIndeterminate(!skipFirstAnimation);  
	         }  
	    } else  
	    {  
	        // Below API 17 the stock size handling runs in both flag states instead.
	        setIndeterminate(skipFirstAnimation);  
	        super.onSizeChanged(w, h, oldw, oldh);  
	        setIndeterminate(!skipFirstAnimation);  
	        super.onSizeChanged(w, h, oldw, oldh);  
	    }  
	}
}
