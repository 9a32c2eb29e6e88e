package cn.dordetia.android.client.net;

import android.text.TextUtils;

import com.json.core.f;
import com.json.core.g;
import com.json.core.i;
import com.json.core.l;
import com.json.core.o;
import com.json.core.q;

import java.lang.reflect.Modifier;
import java.lang.reflect.Type;

/**
 * 包装了GSON，简化json内容的解析。
 *
 */
public class JsonParser{

  private static f gson;

  static{
    gson = new g()
            .a(Modifier.PRIVATE, Modifier.PROTECTED, Modifier.STATIC).a();
  }

  private l root;

  /**
   * 初始化解析器。
   */
  public JsonParser(String json){
    root = new q().a(json);
  }

  /**
   * 解析指定节点的数据。
   */
  public <T> T parse(String key, final Type type){
    if(root == null){
      return null;
    }
    l element = root;
    Object[] paths = splitPath(key);
    if(paths == null){
      return gson.a(element, type);
    }
    for(int i = 0; i < paths.length; i++){
      Object cur = paths[i];
      Object next = i < paths.length - 1? paths[i + 1] : null;
      if(next == null){
        return resolveNode(element, cur, type);
      }
      if(next instanceof String){
        element = resolveNode(element, cur, o.class);
      }else{
        element = resolveNode(element, cur, i.class);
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
  private <T> T resolveNode(l parent, Object node, Type type){
    if(node instanceof String){
      if(type.equals(i.class)){
        return (T)parent.k().b((String)node);
      }else if(type.equals(o.class)){
        return (T)parent.k().c((String)node);
      }
      return gson.a(parent.k().a((String)node), type);
    }else{
      if(type.equals(i.class)){
        return (T)parent.l().a((Integer)node).l();
      }else if(type.equals(o.class)){
        return (T)parent.l().a((Integer)node).k();
      }
      return gson.a(parent.l().a((Integer)node), type);
    }
  }

  private Object[] splitPath(String path){
    if(TextUtils.isEmpty(path)){
      return null;
    }
    String[] segments = path.split("\\.");
    Object[] paths = new Object[segments.length];

    for(int i = 0; i < segments.length; i++){
      String segment = segments[i];
      if(segment.matches("")){
        paths[i] = Integer.parseInt(segment.substring(1, segment.length() - 1));
      }else{
        paths[i] = segment;
      }
    }
    return paths;
  }
}
