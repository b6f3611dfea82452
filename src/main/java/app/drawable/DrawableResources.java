package app.drawable;

import android.annotation.SuppressLint;
import android.content.Context;

import androidx.appcompat.widget.ResourceManagerInternal;

@SuppressLint("RestrictedAPI")
public final class DrawableResources
{
	public static final Object sColorStateCacheLock;

	static
	{
		sColorStateCacheLock = new Object();
	}

	/**
	 * Drawable lookup goes to the shared ResourceManagerInternal, and this class keeps no drawable state
	 * of its own.
	 */
	public static android.graphics.drawable.Drawable getDrawable(Context context, int resId)
	{
		return ResourceManagerInternal.get().getDrawable(context, resId);
	}
}
