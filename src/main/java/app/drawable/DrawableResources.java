package app.drawable;

import android.annotation.SuppressLint;
import android.content.Context;

import app.widget.DrawableManager;

import java.util.WeakHashMap;

@SuppressLint("RestrictedAPI")
public final class DrawableResources
{
	public static final Object sColorStateCacheLock;

	static
	{
		new ThreadLocal<>();
		new WeakHashMap<>(0);
		sColorStateCacheLock = new Object();
	}

	/**
	 * Drawable lookup goes to the shared DrawableManager, and this class keeps no drawable state
	 * of its own.
	 */
	public static android.graphics.drawable.Drawable getDrawable(Context context, int resId)
	{
		return DrawableManager.getInstance().getDrawable(context, resId);
	}
}
