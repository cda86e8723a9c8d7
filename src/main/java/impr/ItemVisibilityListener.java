package impr;

/**
 * Receives one visible-or-not verdict per laid-out position after each scroll pass.
 */
public interface ItemVisibilityListener {
    /**
     * desc:RecycleView条目曝光回调
     * @param showReal       true:曝光, false:未曝光
     * @param position 条目的位置
     */
    void onVisibilityChanged(boolean showReal, int position);
}
