package cn.mibetia.supersdk.fragment;

/**
 * Implemented by the activity that hosts BaseFragments, so it can route back presses to the
 * fragment showing.
 */
public interface BackHandledInterface {

	/**
	 * The fragment that has just become visible.
	 */
	void setSelectedFragment(BaseFragment fragment);
}
