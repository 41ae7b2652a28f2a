/*
 * Runs one shared countdown on the main handler. start resets the state and posts a task that
 * counts down once a second, reporting each remaining second and then onFinish to whichever
 * listener is current at that moment. All state changes go through AppContext.runOnUiThread, and
 * the ticks run on the main handler.
 */
package com.rensavex.core.app;

/**
 * 全局共用的短信验证码倒计时, 切换界面后继续计时; 每秒在 UI 线程回调一次.
 */
public class CountdownTimer {
  private static volatile CountdownTimer instance;

  private CountdownListener listener;
  private int secondsLeft;
  private boolean running;

  private final Runnable tickTask = new Runnable() {
    @Override
    public void run() {
      // A tick that was still queued when stop ran does nothing.
      if (!running) {
        return;
      }
      // Example: start(60) reports 60 at once, then 59 after a second, and so on down to 1. The
      // tick that reaches 0 calls onFinish instead of onTick(0), about 60 seconds after start.
      secondsLeft--;
      if (secondsLeft > 0) {
        if (listener != null) {
          listener.onTick(secondsLeft);
        }
        AppContext.getMainHandler().postDelayed(this, 1000);
      } else {
        running = false;
        if (listener != null) {
          listener.onFinish();
        }
      }
    }
  };

  public interface CountdownListener {
    /**
     * 倒计时开始前 (禁用获取验证码按钮)
     */
    void onPrepare();

    /**
     * @param secondsLeft 剩余秒数
     */
    void onTick(int secondsLeft);

    /**
     * 倒计时结束 (恢复获取验证码按钮)
     */
    void onFinish();
  }

  private CountdownTimer() {
  }

  public static CountdownTimer getInstance() {
    if (null == instance) {
      synchronized (CountdownTimer.class) {
        if (null == instance) {
          instance = new CountdownTimer();
        }
      }
    }
    return instance;
  }

  /**
   * 重新开始倒计时, 之前未结束的倒计时被取消
   */
  public void start(final int seconds, final CountdownListener listener) {
    AppContext.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        // Removing the pending tick first stops an earlier countdown from ticking alongside the
        // new one and counting twice as fast.
        AppContext.getMainHandler().removeCallbacks(tickTask);
        CountdownTimer.this.listener = listener;
        secondsLeft = seconds;
        running = true;
        // The listener is called directly here, so start needs a non-null listener.
        listener.onPrepare();
        listener.onTick(secondsLeft);
        AppContext.getMainHandler().postDelayed(tickTask, 1000);
      }
    });
  }

  /**
   * 界面重建后重新接收回调, 倒计时进行中时从下一秒起回调到新的界面
   */
  public void setListener(final CountdownListener listener) {
    AppContext.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        // The new listener takes effect from the next tick, and no immediate onTick is sent to it.
        CountdownTimer.this.listener = listener;
      }
    });
  }

  /**
   * 取消倒计时, 不再回调
   */
  public void stop() {
    AppContext.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        running = false;
        listener = null;
        AppContext.getMainHandler().removeCallbacks(tickTask);
      }
    });
  }
}
