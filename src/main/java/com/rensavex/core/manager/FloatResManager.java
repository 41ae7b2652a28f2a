/*
 * Builds the floating window's images, menu items and badge state, and hands them to one callback
 * in a fixed order. Each image is an asset that is decoded at a density-based scale and re-encoded
 * as PNG bytes. The six main and side icons come first, with ids 0 to 5. Each menu item follows
 * with id 9, and the status comes last with id 10. Three static flags record which item badges the
 * user has already consumed. loadFloatRes clears them, consumeItemMark sets them, and
 * getFloatWindowStatus reads them to decide which item ids still carry a badge.
 */
package com.rensavex.core.manager;

import android.content.Context;
import android.graphics.Bitmap;

import com.rensavex.common.util.ImageUtil;
import com.rensavex.common.util.LogUtil;
import com.rensavex.common.util.ResourceUtil;
import com.rensavex.common.util.DensityUtil;
import com.rensavex.core.bean.InitData;
import com.rensavex.core.bean.UserData;
import com.rensavex.core.callback.Callback;
import com.rensavex.core.data.DataManager;
import com.rensavex.core.floatwindow.FloatItemSrc;
import com.rensavex.core.floatwindow.FloatMainResBytes;
import com.rensavex.core.floatwindow.FloatResItem;
import com.rensavex.core.floatwindow.FloatWindowRes;
import com.rensavex.core.floatwindow.FloatWindowStatus;
import com.rensavex.core.app.PreferenceStore;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * <p/>
 * 类描述：加载浮窗资源管理类
 * </p>
 */
public class FloatResManager {

    /**
     * Log tag used by consumeItemMark's debug output.
     */
    private static final String TAG = LogUtil.prefixTag("FloatResManager");

    /**
     * 消息是否已经点击过
     */
    private static boolean msgMarked;

    /**
     * 礼包信息是否已经点击过
     */
    private static boolean giftMarked;

    /**
     * 礼券信息是否已经点击过
     */
    private static boolean voucherMarked;

    /**
     * 将asset目录下的png图片转换成byte数组
     *
     * @param context  上下文
     * @param fileName 文件名，比如：assets/aa.png
     * @return 返回byte数组
     */
    private static byte[] loadPngBytes(Context context, String fileName) {
        // The returned bytes are a fresh PNG encoding of the scaled bitmap, not the asset file's
        // own bytes.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        Bitmap bitmap = loadScaledBitmap(context, fileName);
        // PNG is lossless, so Android ignores the quality value of 100 here.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);

        return baos.toByteArray();
    }

    /**
     * 根据文件名缩放加载图片
     */
    private static Bitmap loadScaledBitmap(Context ctx, String fileName) {
        // The scale factor is 0.6 times the screen density. For example, it is 1.8 on a
        // density-3.0 device and 1.2 on a density-2.0 device.
        return ImageUtil.decodeScaled(ctx, fileName, 0.6f * DensityUtil.getDensity(ctx));
    }

    /**
     * 添加浮窗组件
     *
     * @param floatRes    大圆图标与小图标
     * @param itemSources item图标数据
     * @param status      浮窗状态
     * @param cb          回调方式告知外界
     */
    private static void addFloatItems(FloatWindowRes floatRes,
                                      List<FloatItemSrc> itemSources,
                                      FloatWindowStatus status,
                                      Callback<FloatResItem> cb) {

        // Ids 0 and 1 are the main icon's normal and marked images. The ids that follow run left
        // normal, left marked, right normal, right marked.
        cb.onResult(new FloatResItem(0, new FloatMainResBytes(floatRes.getMainNormal())));
        cb.onResult(new FloatResItem(1, new FloatMainResBytes(floatRes.getMainMark())));

        cb.onResult(new FloatResItem(2, new FloatMainResBytes(floatRes.getLeftNormal())));
        cb.onResult(new FloatResItem(3, new FloatMainResBytes(floatRes.getLeftMark())));

        cb.onResult(new FloatResItem(4, new FloatMainResBytes(floatRes.getRightNormal())));
        cb.onResult(new FloatResItem(5, new FloatMainResBytes(floatRes.getRightMark())));

        // Every item shares id 9, so the receiver has to tell items apart by their FloatItemSrc
        // contents. They arrive in list order.
        for (FloatItemSrc src : itemSources) {
            cb.onResult(new FloatResItem(9, src));
        }

        // The status is sent last, after all images and items have been delivered.
        cb.onResult(new FloatResItem(10, status));
    }

    /**
     * 加载浮点状态数据
     *
     * @param ctx 上下文
     * @return 浮窗状态对象
     */
    public static FloatWindowStatus getFloatWindowStatus(Context ctx) {
        InitData initData = DataManager.getInstance().getInitData(ctx);
        UserData userData = DataManager.getInstance().getUserData(ctx);

        // Any count above zero counts as unread.
        boolean hasUnReadMsg = userData.getMsgNum() > 0;
        // Holds the gift id stored under this key, defaulting to "0" when nothing is saved.
        String giftCode = PreferenceStore.getInstance(ctx).getString("app_packet_list_id", "0");
        // A gift is new when the server's gift id is not "0" and differs from the stored one. For
        // example, server "12" with stored "0" gives true, and server "12" with stored "12" gives
        // false.
        boolean hasNewGift = !initData.getGiftId().equals("0") && !giftCode.equals(initData.getGiftId());
        // The voucher badge needs both the server switch and at least one voucher, which matches
        // the condition under which createItemSources adds item 3.
        boolean hasVoucher = initData.isShowVoucher() && userData.getVoucherCount() > 0;

        // This global setting suppresses only the main icon's mark, not the per-item badge ids.
        boolean buoyHidden = DataManager.getInstance().getGlobalData(ctx).isRemoveFloatMark();
        ArrayList<Integer> markedItemIds = new ArrayList<>();
        // Item ids 1, 2 and 3 match the message, gift and voucher ids in createItemSources. An id
        // is listed only while its consumed flag is false.
        if (hasUnReadMsg && !msgMarked) {
            markedItemIds.add(1);
        }
        if (hasNewGift && !giftMarked) {
            markedItemIds.add(2);
        }
        if (hasVoucher && !voucherMarked) {
            markedItemIds.add(3);
        }
        FloatWindowStatus status = new FloatWindowStatus();
        status.setInterceptMainClick(false);
        // The main mark ignores the consumed flags. An unread message whose badge was consumed
        // still sets the mark here, unless buoyHidden is true.
        status.setMark((hasUnReadMsg || hasVoucher || hasNewGift) && !buoyHidden);
        status.setMarkedItemIds(markedItemIds);
        return status;
    }

    /**
     * 创建浮窗Item的数据集合
     *
     * @param ctx 上下文
     * @return Item数据集合
     */
    private static List<FloatItemSrc> createItemSources(Context ctx) {
        // Items are added in display order with ids 0, 1, 2, optionally 3, and 5. Each one decodes
        // its icon asset again through loadPngBytes.
        List<FloatItemSrc> itemSources = new ArrayList<>();

        // 账号
        itemSources.add(new FloatItemSrc(0, -1, -1, -1,
                ResourceUtil.getString(ctx, "my_float_account"),
                loadPngBytes(ctx, "assets/rensavex/my_item_account.png")));

        // 消息
        itemSources.add(new FloatItemSrc(1, -1, -1, -1,
                ResourceUtil.getString(ctx, "my_float_msg"),
                loadPngBytes(ctx, "assets/rensavex/my_item_message.png")));

        // 礼包
        itemSources.add(new FloatItemSrc(2, -1, -1, -1,
                ResourceUtil.getString(ctx, "my_float_gift"),
                loadPngBytes(ctx, "assets/rensavex/my_item_gift.png")));

        // 开启礼券时显示礼券
        InitData initData = DataManager.getInstance().getInitData(ctx);
        // The voucher entry exists only when the server enables vouchers.
        if (initData.isShowVoucher()) {
            itemSources.add(new FloatItemSrc(3, -1, -1, -1,
                    ResourceUtil.getString(ctx, "my_float_voucher"),
                    loadPngBytes(ctx, "assets/rensavex/my_item_voucher.png")));
        }

        // 帮助
        itemSources.add(new FloatItemSrc(5, -1, -1, -1,
                ResourceUtil.getString(ctx, "my_float_help"),
                loadPngBytes(ctx, "assets/rensavex/my_item_help.png")));

        return itemSources;
    }

    /**
     * 创建浮窗大圆图标以及旁边两个小图标的资源
     *
     * @param ctx 上下文
     * @return 资源对象
     */
    private static FloatWindowRes createFloatWindowRes(Context ctx) {
        // The main icon and the left and right small icons each get a normal and a marked image.
        FloatWindowRes floatRes = new FloatWindowRes();
        floatRes.setMainNormal(loadPngBytes(ctx, "assets/rensavex/my_main_normal.png"));
        floatRes.setMainMark(loadPngBytes(ctx, "assets/rensavex/my_main_mark.png"));

        floatRes.setLeftNormal(loadPngBytes(ctx, "assets/rensavex/my_small_left_normal.png"));
        floatRes.setLeftMark(loadPngBytes(ctx, "assets/rensavex/my_small_left_mark.png"));

        floatRes.setRightNormal(loadPngBytes(ctx, "assets/rensavex/my_small_right_normal.png"));
        floatRes.setRightMark(loadPngBytes(ctx, "assets/rensavex/my_small_right_mark.png"));

        return floatRes;
    }

    /**
     * 加载浮点资源数据
     *
     * @param ctx 上下文
     * @param cb  加载完成回调
     */
    public static void loadFloatRes(Context ctx, final Callback<FloatResItem> cb) {
        // With no callback, nothing is decoded or computed.
        if (cb == null) {
            return;
        }
        // Flags are cleared before the status is built, so a reload shows every current badge
        // again.
        resetMarks();
        // Java evaluates the three arguments left to right. All images, items and the status are
        // therefore built synchronously before the first callback fires.
        addFloatItems(createFloatWindowRes(ctx), createItemSources(ctx),
                getFloatWindowStatus(ctx), cb);
    }

    /**
     * 重置浮窗标记数据
     */
    public static void resetMarks() {
        // Makes every pending item badge visible again on the next status computation.
        msgMarked = false;
        giftMarked = false;
        voucherMarked = false;
    }

    /**
     * 消耗标记
     *
     * @param itemId 不显示标记的itemId
     * @return 更新后的浮窗状态
     */
    public static FloatWindowStatus consumeItemMark(Context ctx, int itemId) {
        LogUtil.debug(TAG, "updateItemMark() called with: " + "ctx = [" + ctx + "], " + "itemId = [" + itemId + "]");
        // The status is recomputed from the current data and flags rather than taken from an
        // earlier result.
        FloatWindowStatus status = FloatResManager.getFloatWindowStatus(ctx.getApplicationContext());
        // The cleared main mark lives only in this returned object. A later getFloatWindowStatus
        // call computes it again from the data.
        status.setMark(false);
        // Ids that are not badged, including any outside 1 to 3, leave both the flags and the list
        // unchanged.
        if (status.getMarkedItemIds().contains(itemId)) {
            if (itemId == 1) {
                msgMarked = true;
            } else if (itemId == 2) {
                giftMarked = true;
            } else if (itemId == 3) {
                voucherMarked = true;
            }
            // The Integer cast selects List.remove(Object) over remove(int index). For itemId 2
            // with list [1, 2], removal by index would fail, while removal by value leaves [1].
            status.getMarkedItemIds().remove((Integer)itemId);
        }
        LogUtil.debugFormat(TAG, "updateItemMark: %s", status);
        return status;
    }

}
