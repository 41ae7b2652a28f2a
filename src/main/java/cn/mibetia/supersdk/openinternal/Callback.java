package cn.mibetia.supersdk.openinternal;

/**
 * The result callback that each listener holds. Only the listeners' native bodies use it.
 */
public interface Callback {
}
