/*
 * Resolves color state lists and drawables for a context. On API 23 and above, color lookups go
 * straight to the framework. Below that, it first checks a per-context cache, then inflates the
 * XML itself so theme attributes resolve, caches that result, and finally falls back to the
 * support library. The cache is a weak map from context to an id-keyed array, guarded by one lock.
 * Each entry remembers the configuration it was built under, so stale results are dropped.
 */
package android.support.v7.content.res;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ColorStateListInflaterCompat;
import android.support.v7.widget.AppCompatDrawableManager;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;

import java.util.WeakHashMap;

public final class AppCompatResources
{
  /**
   * One reusable TypedValue per thread, so isColorResource allocates nothing after the first call
   * on a thread and threads never share the buffer.
   */
  private static final ThreadLocal<TypedValue> TYPED_VALUE = new ThreadLocal<>();
  /**
   * Contexts are held weakly, so a context's cached lists can go once nothing else references it;
   * the capacity of zero keeps the map empty until the first insert.
   */
  private static final WeakHashMap<Context, SparseArray<ColorStateListCacheEntry>> CACHE = new WeakHashMap<>(0);
  private static final Object CACHE_LOCK = new Object();
  
  public static ColorStateList getColorStateList(Context context, int resId)
  {
    if (Build.VERSION.SDK_INT >= 23) {
      return context.getColorStateList(resId);
    }
    ColorStateList colorStateList = getCachedColorStateList(context, resId);
    if (colorStateList != null) {
      return colorStateList;
    }
    colorStateList = inflateColorStateList(context, resId);
    if (colorStateList != null)
    {
      addColorStateListToCache(context, resId, colorStateList);
      return colorStateList;
    }
    // Reached when the id is a plain color value or its XML failed to parse; the support library
    // then resolves it, and nothing is cached.
    return ContextCompat.getColorStateList(context, resId);
  }
  
  public static Drawable getDrawable(Context context, int resId)
  {
    return AppCompatDrawableManager.get().getDrawable(context, resId);
  }
  
  private static ColorStateList inflateColorStateList(Context context, int resId)
  {
    // A raw color value has no XML to parse, so null sends the caller to the fallback.
    if (isColorResource(context, resId)) {
      return null;
    }
    Resources resources = context.getResources();
    XmlResourceParser parser = resources.getXml(resId);
    try
    {
      return ColorStateListInflaterCompat.createFromXml(resources, parser, context.getTheme());
    }
    catch (Exception e)
    {
      Log.e("AppCompatResources", "Failed to inflate ColorStateList, leaving it to the framework", e);
    }
    finally
    {
      // Closed in finally so the parser is released on both the success and the exception path.
      parser.close();
    }
    return null;
  }
  
  private static ColorStateList getCachedColorStateList(Context context, int resId)
  {
    synchronized (CACHE_LOCK)
    {
      SparseArray<ColorStateListCacheEntry> entries = CACHE.get(context);
      if ((entries != null) && (entries.size() > 0))
      {
        ColorStateListCacheEntry entry = entries.get(resId);
        if (entry != null)
        {
          // An entry built under another configuration, for example before a rotation or locale
          // change, is removed and null is returned, so the caller inflates afresh and re-caches.
          if (entry.configuration.equals(context.getResources().getConfiguration())) {
            return entry.colorStateList;
          }
          entries.remove(resId);
        }
      }
      return null;
    }
  }
  
  private static void addColorStateListToCache(Context context, int resId, ColorStateList colorStateList)
  {
    synchronized (CACHE_LOCK)
    {
      SparseArray<ColorStateListCacheEntry> entries = CACHE.get(context);
      if (entries == null)
      {
        entries = new SparseArray<>();
        CACHE.put(context, entries);
      }
      // append is cheapest when ids arrive in increasing order and otherwise acts like put,
      // replacing any entry stored for the same id.
      entries.append(resId, new ColorStateListCacheEntry(colorStateList, context.getResources().getConfiguration()));
    }
  }
  
  private static boolean isColorResource(Context context, int resId)
  {
    Resources resources = context.getResources();
    TypedValue typedValue = getTypedValue();
    resources.getValue(resId, typedValue, true);
    // True for any inline color format, such as ARGB8 or RGB4, since these types lie between the
    // first and last color-int constants.
    return (typedValue.type >= TypedValue.TYPE_FIRST_COLOR_INT) && (typedValue.type <= TypedValue.TYPE_LAST_COLOR_INT);
  }
  
  private static TypedValue getTypedValue()
  {
    TypedValue typedValue = TYPED_VALUE.get();
    if (typedValue == null)
    {
      typedValue = new TypedValue();
      TYPED_VALUE.set(typedValue);
    }
    return typedValue;
  }
  
  private static class ColorStateListCacheEntry
  {
    final ColorStateList colorStateList;
    final Configuration configuration;
    
    ColorStateListCacheEntry(ColorStateList colorStateList, Configuration configuration)
    {
      this.colorStateList = colorStateList;
      this.configuration = configuration;
    }
  }
}
