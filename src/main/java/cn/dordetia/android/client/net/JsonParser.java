/*
 * Parses a JSON string once into a tree and reads typed values from it by path. A path is
 * dot-separated, and a segment written as [n] indexes an array. Each step walks down as an object
 * or an array, depending on the segment that follows, and only the last segment is converted to
 * the requested type through a shared Gson.
 */
package cn.dordetia.android.client.net;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Modifier;
import java.lang.reflect.Type;

/**
 * 包装了GSON，简化json内容的解析。
 *
 */
public class JsonParser{

  private static Gson gson;

  static{
    // Only public and package-private instance fields are mapped. This setting replaces Gson's
    // default exclusions, so transient fields are mapped too.
    gson = new GsonBuilder()
            .excludeFieldsWithModifiers(Modifier.PRIVATE, Modifier.PROTECTED, Modifier.STATIC).create();
  }

  private JsonElement root;

  /**
   * 初始化解析器。
   */
  public JsonParser(String json){
    root = new com.google.gson.JsonParser().parse(json);
  }

  /**
   * 解析指定节点的数据。
   */
  public <T> T parse(String key, final Type type){
    if(root == null){
      return null;
    }
    JsonElement element = root;
    Object[] paths = splitPath(key);
    if(paths == null){
      return gson.fromJson(element, type);
    }
    for(int i = 0; i < paths.length; i++){
      Object cur = paths[i];
      Object next = i < paths.length - 1? paths[i + 1] : null;
      if(next == null){
        return resolveNode(element, cur, type);
      }
      if(next instanceof String){
        element = resolveNode(element, cur, JsonObject.class);
      }else{
        element = resolveNode(element, cur, JsonArray.class);
      }
    }
    return null;
  }

  /**
   * 解析下一级节点。
   *
   * @param parent 当前父节点
   * @param node   节点名称或索引
   * @param type   目前支持的类型为：Element、JsonObject、JsonArray、基本类型、String
   */
  private <T> T resolveNode(JsonElement parent, Object node, Type type){
    // Name segments require an object parent and index segments an array parent. A mismatch makes
    // the Gson accessors throw.
    if(node instanceof String){
      if(type.equals(JsonArray.class)){
        return (T)parent.getAsJsonObject().getAsJsonArray((String)node);
      }else if(type.equals(JsonObject.class)){
        return (T)parent.getAsJsonObject().getAsJsonObject((String)node);
      }
      return gson.fromJson(parent.getAsJsonObject().get((String)node), type);
    }else{
      if(type.equals(JsonArray.class)){
        return (T)parent.getAsJsonArray().get((Integer)node).getAsJsonArray();
      }else if(type.equals(JsonObject.class)){
        return (T)parent.getAsJsonArray().get((Integer)node).getAsJsonObject();
      }
      return gson.fromJson(parent.getAsJsonArray().get((Integer)node), type);
    }
  }

  /**
   * Only a whole segment such as [2] becomes an Integer; list[2] stays a plain name. A null or
   * empty path gives null.
   */
  private Object[] splitPath(String path){
    if(TextUtils.isEmpty(path)){
      return null;
    }
    String[] segments = path.split("\\.");
    Object[] paths = new Object[segments.length];

    for(int i = 0; i < segments.length; i++){
      String segment = segments[i];
      if(segment.matches("\\[\\d+\\]")){
        paths[i] = Integer.parseInt(segment.substring(1, segment.length() - 1));
      }else{
        paths[i] = segment;
      }
    }
    return paths;
  }
}
