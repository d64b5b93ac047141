package com.selretro.library;

public final class R
{
  public static final class attr
  {
    public static final int drawSelectorOnTop = 2130772239;
    public static final int numColumns = 2130772240;
    public static final int itemMargin = 2130772241;
  }

	public static final class styleable
	{
	public static final int[] StaggeredGridView = { 2130772239, 2130772240, 2130772241 };
	public static final int StaggeredGridView_drawSelectorOnTop = 0;
	public static final int StaggeredGridView_numColumns = 1;
	public static final int StaggeredGridView_itemMargin = 2;
	}
}
