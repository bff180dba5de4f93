/*
 * Static shortcuts that read resources through the application returned by
 * ApplicationBase.getApplication(). Name-based lookups go through Resources.getIdentifier in the
 * app's own package, which gives 0 for an unknown name; -1 comes back only when the lookup throws.
 * Id-based getters pass the id straight to Resources and let its exceptions propagate to the
 * caller.
 */
package com.m4399.forumslib.utils;

import android.app.Application;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;

import com.m4399.forumslib.ApplicationBase;

@Deprecated
public class ResourceUtils {
	@Deprecated
	public static int getColor(int resId)
	{
		//如果编译器提示 getColor不建议使用  请添加 @SuppressWarnings("deprecation")
		return ApplicationBase.getApplication().getResources().getColor(resId);
	}
	
	public static int getColorResourceId(String color)
	{
	    try
	    {
	        Application context = ApplicationBase.getApplication();
	        return context.getResources().getIdentifier(color, "color", context.getPackageName());
	    }
	    catch (Exception e)
	    {
	        e.printStackTrace();
	    }

	    return -1;
	}
	
	@Deprecated
	public static ColorStateList getColorStateList(int resId)
	{
		return ApplicationBase.getApplication().getResources().getColorStateList(resId);
	}
	
	@Deprecated
	public static int getDimensionPixelSize(int resId)
	{
		return ApplicationBase.getApplication().getResources().getDimensionPixelSize(resId);
	}
	
	public static int getDrawableId(String icon)
	{
		// Same lookup as getDrawableResourceId, but routed through getResourceId.
		return getResourceId(icon,"drawable",ApplicationBase.getApplication().getPackageName());
	}
	
	public static int getDrawableResourceId(String drawable)
	{
		try
	    {
	        Application context = ApplicationBase.getApplication();
	        return context.getResources().getIdentifier(drawable, "drawable", context.getPackageName());
	    }
	    catch (Exception e)
	    {
	        e.printStackTrace();
	    }
		return -1;
    }


	@Deprecated
    public static Drawable getDrawable(String name) {
		Context context = ApplicationBase.getApplication();
		Drawable d = null;
		int icon = getResourceId(name, "drawable", context.getPackageName());
		// getIdentifier gives 0 for an unknown name and getResourceId gives -1 on error, so the >
		// 0 test turns both cases into a null result.
		if (icon > 0)
			d = context.getResources().getDrawable(icon);
		return d;
	}


	@Deprecated
    public static Drawable getDrawable(int icon) {
		Drawable d = null;
		d = ApplicationBase.getApplication().getResources().getDrawable(icon);
		return d;
	}
	
	public static int getResourceId(String name, String defType, String defPackage) 
	{
		try
		{
			return ApplicationBase.getApplication().getResources().getIdentifier(name, defType, defPackage);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return -1;
		
	}
	
	public static String[] getArrays(int array)
	{
		return ApplicationBase.getApplication().getResources().getStringArray(array);
	}
	
	public static String getStringByArrayResIdAndIndex(int arrayResId,int index)
	{
		// An index outside the array throws ArrayIndexOutOfBoundsException; nothing is caught
		// here.
		return getArrays(arrayResId)[index];
	}
	
	@Deprecated
	public static String getString(int id)
	{
		// Id 0 is what getIdentifier returns for a missing name, so passing the result of a failed
		// getStringResourceId yields an empty string instead of a resource exception.
		if(id==0)
			return "";
		return ApplicationBase.getApplication().getString(id);
		 
	}
	
	public static String getString(int id,Object... formatArgs)
	{
		// formatArgs fill the string's format specifiers as String.format does; for example, a
		// resource "%1$d posts" with 3 gives "3 posts".
		return ApplicationBase.getApplication().getResources().getString(id, formatArgs);
	}
	
	public static int getStringResourceId(String id)
	{
		try
	    {
	        Application context = ApplicationBase.getApplication();
	        return context.getResources().getIdentifier(id, "string",
	        		context.getPackageName());
	    }
	    catch (Exception e)
	    {
	        e.printStackTrace();
	    }
		return -1;
	}
}
