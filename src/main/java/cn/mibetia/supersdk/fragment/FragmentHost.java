package cn.mibetia.supersdk.fragment;

/**
 * Marks a host activity that offers fragment operations; BaseFragment keeps it as secondaryHost.
 */
public interface FragmentHost {
}
