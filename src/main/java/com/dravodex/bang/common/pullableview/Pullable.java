package com.dravodex.bang.common.pullableview;

/**
 *
 * 可以下拉刷新的View
 */
public interface Pullable {
	/**
	 * 判断是否可以下拉，如果不需要下拉功能可以直接return false
	 *
	 * @return true如果可以下拉否则返回false
	 */
	public boolean canPullDown();

	/**
	 * 判断是否可以上拉，如果不需要上拉功能可以直接return false
	 *
	 * @return true如果可以上拉否则返回false
	 */
	public boolean canPullUp();

	/**
	 * 设置是否可以下拉
	 *
	 * @param canPullDown true如果可以下拉
	 */
	public void setPullDown(boolean canPullDown);

	/**
	 * 设置是否可以上拉
	 *
	 * @param canPullUp true如果可以上拉
	 */
	public void setPullUp(boolean canPullUp);

}
