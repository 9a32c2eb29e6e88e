/*
 * Supplies the empty mutable HashMap that ApiClient uses for its headers.
 */
package cn.dordetia.android.client.net;

import java.util.HashMap;
import java.util.Map;

public class MapFactory {
    static Map<String,String> newMap(){

        return new HashMap<>();
    }
}
