/*
 * Key-value store that keeps objects in an in-memory map and passes their Gson JSON form to
 * subclass hooks. put serializes a non-null value and hands it to persist, or calls onRemove for
 * null, then updates the cache; get returns the cached object or, on a miss, asks getString for
 * JSON, parses it with the given type and caches the result. The base hooks do nothing, so on its
 * own a miss returns null. All cache access holds this instance's lock.
 */
package cn.dordetia.android.client;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Modifier;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class JsonStore {

  /**
   * Private, protected and static fields are skipped, so only public and package-private fields
   * are written and read.
   */
  private static Gson gson = new GsonBuilder().excludeFieldsWithModifiers(
      Modifier.PRIVATE, Modifier.PROTECTED, Modifier.STATIC).create();

  private Map<String, Object> cache = new HashMap<String, Object>();

  protected String name;

  /**
   * init runs inside the constructor after name is set, so a subclass init can use name, but the
   * subclass's own field initialisers have not run yet.
   */
  JsonStore(String name) {
    this.name = name;
    init();
  }

  public <T> void put(String key, T value) {
    synchronized (this) {
      synchronized (this) {
        try {
          if (value == null) {
            onRemove(key);
          } else {
            String toJson = gson.toJson(value);
            persist(key, toJson);
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
        // The cache is updated whether or not serializing or persist threw.
        if (value == null) {
          this.cache.remove(key);
        } else {
          this.cache.put(key, value);
        }
      }
    }
  }

   @SuppressWarnings("unchecked")
public <T> T get(String key, Type type) {
     synchronized (this) {
       synchronized (this) {
         try {
           if (!this.cache.containsKey(key)) {
             String fromJson = getString(key, "");
             // A null or empty string counts as absent; nothing is cached then, so the next get
             // asks getString again.
             if (TextUtils.isEmpty(fromJson))
               return null;
             Object obj = gson.fromJson(fromJson, type);
             this.cache.put(key, obj);
             return (T) obj;
           }
           return (T) this.cache.get(key);
         } catch (Exception e) {
         }
         // Reached only when the lookup or parse threw; the exception is dropped and the caller
         // sees null.
         return null;
       }
     }   
}

  protected String getString(String key, String defaultString) {
    return defaultString;
  }
  protected void init() {
  }

  protected void onRemove(String key) {
  }

  public void remove(String key) {
    put(key, null);
  }

public void clear()
  {
  }

protected void persist(String key, String json)
  {
  }
}
