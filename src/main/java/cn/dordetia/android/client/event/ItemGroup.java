/*
 * Groups one category header button with the list of category bar views shown under it.
 */
package cn.dordetia.android.client.event;

import cn.dordetia.android.client.api.HomepageData;

import java.util.ArrayList;

public class ItemGroup{

  public HomepageData.CategoryButton header;
  public ArrayList<HomepageData.CategoryBarView> items;

  public ItemGroup(HomepageData.CategoryButton header, ArrayList<HomepageData.CategoryBarView> items){
    this.header = header;
    this.items = items;
  }
}
