package cn.dordetia.android.client.model;

import cn.dordetia.android.client.api.AlbumData;

/**
 * 首页列表的一行：分类标题或专辑。
 */
public class GridItem{

  /**
   * 专辑（专辑行）。
   */
  public AlbumData.AlbumInfo album;
  /**
   * 分类标题行/专辑行
   */
  public boolean isTitle;
  /**
   * 分类 id（标题行）
   */
  public int categoryId;
  /**
   * 分类名称（标题行）
   */
  public String categoryName;
}
